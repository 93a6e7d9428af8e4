/*
 * Represents one test entry for display and selection. It carries the entry's name, description,
 * media links, status text and a numeric value, plus flags for selection, enablement,
 * recommendation and visibility. It is Parcelable so instances can be passed between Android
 * components, and the Parcel constructor reads back exactly what writeToParcel writes, in the same
 * order. The setters for name, selection and enablement return the instance for chaining, while
 * the rest are void.
 */
package org.quavero.app.safe.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RecommendedTest implements Parcelable {

    private int id;
    private String shortName;
    private boolean isSelected;
    private boolean isTestEnabled;
    private ArrayList<TestVideos> testVideos;
    private String description;
    private Uri videoUri;
    private String dateParsedString;
    private String status;
    private String thumbImageUrl;
    /**
     * Defaults to -5 when the entry is created with new RecommendedTest(), while an instance
     * rebuilt from a Parcel takes whatever value was written.
     */
    private int testValue = -5;
    private boolean recommended;
    private boolean isHiddenFromUI;

    /**
     * New entries start selected and enabled; the Parcel constructor skips this and takes both
     * flags from the Parcel instead.
     */
    public RecommendedTest() {
        isSelected = true;
        isTestEnabled = true;
    }

    public int getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }

    public RecommendedTest setShortName(String shortName) {
        this.shortName = shortName;
        return this;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public RecommendedTest setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public boolean isTestEnabled() {
        return isTestEnabled;
    }

    public RecommendedTest setTestEnabled(boolean testEnabled) {
        isTestEnabled = testEnabled;
        return this;
    }

    public ArrayList<TestVideos> getTestVideos() {
        return testVideos;
    }

    /**
     * Reads id, shortName and the two flags, then five nullable values, then recommended and
     * testValue. testVideos and isHiddenFromUI are not in the Parcel, so an instance rebuilt from
     * one has them as null and false.
     */
    protected RecommendedTest(Parcel in) {
        id = in.readInt();
        shortName = in.readString();
        isSelected = in.readByte() != 0;
        isTestEnabled = in.readByte() != 0;
        // readValue is paired with writeValue, which records a type tag for each entry, so null
        // strings and the Uri round-trip; changing either side to readString or writeString breaks
        // the pairing.
        description = (String) in.readValue(String.class.getClassLoader());
        videoUri = (Uri) in.readValue(Uri.class.getClassLoader());
        dateParsedString = (String) in.readValue(String.class.getClassLoader());
        status = (String) in.readValue(String.class.getClassLoader());
        thumbImageUrl = (String) in.readValue(String.class.getClassLoader());
        recommended = in.readByte() != 0;
        testValue = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(shortName);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isTestEnabled ? 1 : 0));
        dest.writeValue(description);
        dest.writeValue(videoUri);
        dest.writeValue(dateParsedString);
        dest.writeValue(status);
        dest.writeValue(thumbImageUrl);
        // recommended is written before testValue, the same order in which the Parcel constructor
        // reads them.
        dest.writeByte((byte) (recommended ? 1 : 0));
        dest.writeInt(testValue);
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing RecommendedTest; it has
     * only a getter for mediaUrl.
     */
    public class TestVideos {
        private String mediaUrl;

        public String getMediaUrl() {
            return mediaUrl;
        }
    }

    /**
     * The platform finds this by its static field name, and createFromParcel calls the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<RecommendedTest> CREATOR = new Parcelable.Creator<RecommendedTest>() {
        @Override
        public RecommendedTest createFromParcel(Parcel in) {
            return new RecommendedTest(in);
        }

        @Override
        public RecommendedTest[] newArray(int size) {
            return new RecommendedTest[size];
        }
    };


    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public String getDateParsedString() {
        return dateParsedString;
    }

    public void setDateParsedString(String dateParsedString) {
        this.dateParsedString = dateParsedString;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public int getTestValue() {
        return testValue;
    }

    public void setTestValue(int testValue) {
        this.testValue = testValue;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public boolean isHiddenFromUI() {
        return isHiddenFromUI;
    }

    public void setHiddenFromUI(boolean hiddenFromUI) {
        isHiddenFromUI = hiddenFromUI;
    }
}
