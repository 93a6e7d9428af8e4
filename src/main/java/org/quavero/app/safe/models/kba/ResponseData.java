/*
 * Carries the questions and workflow outcome of a KBA reply; both are plain fields with no checks,
 * so either stays null until its setter is called.
 */
package org.quavero.app.safe.models.kba;

public class ResponseData {
    private Questions questions;
    private WorkflowOutcome workflowOutcome;

    public WorkflowOutcome getWorkflowOutcome() {
        return workflowOutcome;
    }

    public void setWorkflowOutcome(WorkflowOutcome workflowOutcome) {
        this.workflowOutcome = workflowOutcome;
    }

    public Questions getQuestions() {
        return questions;
    }

    public void setQuestions(Questions questions) {
        this.questions = questions;
    }
}
