/*
 * Holds one questionnaire's list of Question objects and offers a linear lookup by question id.
 */
package org.quavero.app.safe.models.questionnaire;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A questionnaire of consultation/all-v2.
 */
public class QuestionnaireResult {

    @SerializedName("questions")
    @Expose
    private ArrayList<Question> questions;

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    /**
     * The question with this id, or null.
     */
    public Question getQuestionById(int id) {
        // Scans in list order and returns the first match, so with duplicate ids the earlier
        // question wins; questions must be non-null, as the for-each loop dereferences it.
        for (Question question : questions) {
            if (question.getId() == id) {
                return question;
            }
        }
        return null;
    }
}
