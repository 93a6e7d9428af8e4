/*
 * Sends a lab test type, a questionnaire string and a panel type as JSON for a recommendation
 * query.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecommendedPanelRequest {


    @SerializedName("labTestType")
    @Expose
    private int labTestType;


    @SerializedName("questionnaire")
    @Expose
    private String questionnaire;

    /**
     * Unlike the other two keys, this one is capitalised, and the field has a setter but no
     * getter, so it can only be written through setTestPanelType.
     */
    @SerializedName("TestPanelType")
    @Expose
    private int testPanelType;


    public String getQuestionnaire() {
        return questionnaire;
    }

    public void setQuestionnaire(String questionnaire) {
        this.questionnaire = questionnaire;
    }

    public int getLabTestType() {
        return labTestType;
    }

    public void setLabTestType(int labTestType) {
        this.labTestType = labTestType;
    }

    public void setTestPanelType(int testPanelType) {
        this.testPanelType = testPanelType;
    }
}
