/*
 * Holds one questionnaire question as mapped from JSON by Gson, together with its list of answers,
 * and lets it travel between Android components as a Parcelable. Gson fills the fields through
 * their serialized names. Parceling writes the fields in a fixed order in writeToParcel and reads
 * them back in the same order through the Parcel constructor, which CREATOR calls. The accessors
 * simply read and replace the fields.
 */
package org.quavero.app.safe.models.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Question implements Parcelable {
    private int id;
    @SerializedName("consultationID")
    @Expose
    private int consultationID;
    /**
     * The int fields from here down to order are read straight from their JSON keys. Where a key
     * is absent, the field stays 0.
     */
    @SerializedName("onBackButtonClick")
    @Expose
    private int onBackButtonClick;
    @SerializedName("onNextButtonClick")
    @Expose
    private int onNextButtonClick;
    @SerializedName("onNextWhenMemberIsMale")
    @Expose
    private int onNextWhenMemberIsMale;
    @SerializedName("onNextWhenMemberIsFemale")
    @Expose
    private int onNextWhenMemberIsFemale;
    @SerializedName("requiredMinimumAnswersButtonsSelected")
    @Expose
    private int requiredMinimumAnswersButtonsSelected;
    @SerializedName("whenNoneAnswerButtonIsSelected")
    @Expose
    private int whenNoneAnswerButtonIsSelected;
    @SerializedName("whenAnyAnswerButtonIsSelected")
    @Expose
    private int whenAnyAnswerButtonIsSelected;
    @SerializedName("order")
    @Expose
    private int order;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("formType")
    @Expose
    private String formType;
    @SerializedName("created")
    @Expose
    private String created;
    /**
     * answers starts as null and keeps that value when the JSON has no "answers" key, so callers
     * of getAnswers must handle null.
     */
    @SerializedName("answers")
    @Expose
    private ArrayList<Answer> answers = null;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: ten ints, then three
     * strings, then the list. Adding, removing or reordering a field in only one of the two
     * methods shifts every later value.
     */
    protected Question(Parcel in) {
        id = in.readInt();
        consultationID = in.readInt();
        onBackButtonClick = in.readInt();
        onNextButtonClick = in.readInt();
        onNextWhenMemberIsMale = in.readInt();
        onNextWhenMemberIsFemale = in.readInt();
        requiredMinimumAnswersButtonsSelected = in.readInt();
        whenNoneAnswerButtonIsSelected = in.readInt();
        whenAnyAnswerButtonIsSelected = in.readInt();
        order = in.readInt();
        title = in.readString();
        formType = in.readString();
        created = in.readString();
        // The Answer class loader is passed so that list elements written as Parcelables can be
        // rebuilt. A null list written by writeList comes back as null.
        answers = in.readArrayList(Answer.class.getClassLoader());
    }

    /**
     * Parcelable requires this static CREATOR. Android uses it to build single instances and typed
     * arrays from a Parcel.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getConsultationID() {
        return consultationID;
    }

    public void setConsultationID(int consultationID) {
        this.consultationID = consultationID;
    }

    public int getOnBackButtonClick() {
        return onBackButtonClick;
    }

    public void setOnBackButtonClick(int onBackButtonClick) {
        this.onBackButtonClick = onBackButtonClick;
    }

    public int getOnNextButtonClick() {
        return onNextButtonClick;
    }

    public void setOnNextButtonClick(int onNextButtonClick) {
        this.onNextButtonClick = onNextButtonClick;
    }

    public int getOnNextWhenMemberIsMale() {
        return onNextWhenMemberIsMale;
    }

    public void setOnNextWhenMemberIsMale(int onNextWhenMemberIsMale) {
        this.onNextWhenMemberIsMale = onNextWhenMemberIsMale;
    }

    public int getOnNextWhenMemberIsFemale() {
        return onNextWhenMemberIsFemale;
    }

    public void setOnNextWhenMemberIsFemale(int onNextWhenMemberIsFemale) {
        this.onNextWhenMemberIsFemale = onNextWhenMemberIsFemale;
    }

    public int getRequiredMinimumAnswersButtonsSelected() {
        return requiredMinimumAnswersButtonsSelected;
    }

    public void setRequiredMinimumAnswersButtonsSelected(int requiredMinimumAnswersButtonsSelected) {
        this.requiredMinimumAnswersButtonsSelected = requiredMinimumAnswersButtonsSelected;
    }

    public int getWhenNoneAnswerButtonIsSelected() {
        return whenNoneAnswerButtonIsSelected;
    }

    public void setWhenNoneAnswerButtonIsSelected(int whenNoneAnswerButtonIsSelected) {
        this.whenNoneAnswerButtonIsSelected = whenNoneAnswerButtonIsSelected;
    }

    public int getWhenAnyAnswerButtonIsSelected() {
        return whenAnyAnswerButtonIsSelected;
    }

    public void setWhenAnyAnswerButtonIsSelected(int whenAnyAnswerButtonIsSelected) {
        this.whenAnyAnswerButtonIsSelected = whenAnyAnswerButtonIsSelected;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Returns the field itself rather than a copy, so changes made by the caller show up in this
     * question.
     */
    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<Answer> answers) {
        this.answers = answers;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(consultationID);
        dest.writeInt(onBackButtonClick);
        dest.writeInt(onNextButtonClick);
        dest.writeInt(onNextWhenMemberIsMale);
        dest.writeInt(onNextWhenMemberIsFemale);
        dest.writeInt(requiredMinimumAnswersButtonsSelected);
        dest.writeInt(whenNoneAnswerButtonIsSelected);
        dest.writeInt(whenAnyAnswerButtonIsSelected);
        dest.writeInt(order);
        dest.writeString(title);
        dest.writeString(formType);
        dest.writeString(created);
        // writeList writes each element through Parcel.writeValue, so every Answer in the list
        // must be a type Parcel can write.
        dest.writeList(answers);
    }
}
