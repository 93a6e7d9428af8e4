/*
 * Holds one answer choice of a questionnaire question: its id, the id of the question it belongs
 * to, its title, the integer read from onAnswerButtonClick and a checked flag that callers toggle
 * with setChecked. Because it is Serializable, any field added must also be Serializable or
 * transient; with no serialVersionUID declared, changing the fields changes the computed stream
 * version.
 */
package org.quavero.app.safe.models.questionnaire;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An answer button of a questionnaire question. Serializable, so a Question's parcel can carry its
 * answers.
 */
public class Answer implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("consultationQuestionID")
    @Expose
    private int consultationQuestionID;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("onAnswerButtonClick")
    @Expose
    private int onAnswerButtonClick;
    @SerializedName("checked")
    @Expose
    private boolean checked;

    public int getId() {
        return id;
    }

    public int getConsultationQuestionID() {
        return consultationQuestionID;
    }

    public String getTitle() {
        return title;
    }

    public int getOnAnswerButtonClick() {
        return onAnswerButtonClick;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
