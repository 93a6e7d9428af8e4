package org.quavero.app.safe.models.kba;

/**
 * The workflow outcome of a KBA response.
 */
public class WorkflowOutcome {
}
