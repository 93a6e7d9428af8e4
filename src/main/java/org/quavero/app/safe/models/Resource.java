/*
 * Models one video entry that Gson fills from the channel reply and that is handed between screens
 * through a Parcel. The same fields move two ways: Gson maps JSON keys to them by @SerializedName,
 * and writeToParcel and the Parcel constructor copy them in a fixed order. Those two lists must
 * therefore stay in step, field by field. CREATOR is what Android calls to rebuild the object,
 * through the protected Parcel constructor. The getters and setters read and write the fields
 * directly, with no checks.
 */
package org.quavero.app.safe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One video of the resources channel (channel/channelinfo). Parcelable, so it travels in the
 * "resource_item" extra.
 */
public class Resource implements Parcelable {

    /**
     * The ids are primitive longs, so a missing or null key leaves them at 0 rather than null.
     */
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Typed as Object, so Gson fills it with whatever shape the JSON holds: a map, a list, a
     * string, a number or null. Callers must check the runtime type before casting.
     */
    @SerializedName("keywords")
    @Expose
    private Object keywords;
    @SerializedName("networkID")
    @Expose
    private long networkID;
    @SerializedName("channelID")
    @Expose
    private long channelID;
    @SerializedName("genreID")
    @Expose
    private long genreID;
    @SerializedName("thumbnailURL")
    @Expose
    private String thumbnailURL;
    @SerializedName("largeThumbnailURL")
    @Expose
    private String largeThumbnailURL;
    @SerializedName("smallThumbnailURL")
    @Expose
    private String smallThumbnailURL;
    /**
     * Primitive double, so an absent runtime reads as 0.0 and cannot be told apart from a real
     * zero.
     */
    @SerializedName("runtime")
    @Expose
    private double runtime;
    @SerializedName("sourceID")
    @Expose
    private long sourceID;
    @SerializedName("syndicationID")
    @Expose
    private long syndicationID;
    @SerializedName("masterGenreID")
    @Expose
    private long masterGenreID;
    @SerializedName("mediaURL")
    @Expose
    private String mediaURL;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getKeywords() {
        return keywords;
    }

    public void setKeywords(Object keywords) {
        this.keywords = keywords;
    }

    public long getNetworkID() {
        return networkID;
    }

    public void setNetworkID(long networkID) {
        this.networkID = networkID;
    }

    public long getChannelID() {
        return channelID;
    }

    public void setChannelID(long channelID) {
        this.channelID = channelID;
    }

    public long getGenreID() {
        return genreID;
    }

    public void setGenreID(long genreID) {
        this.genreID = genreID;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getLargeThumbnailURL() {
        return largeThumbnailURL;
    }

    public void setLargeThumbnailURL(String largeThumbnailURL) {
        this.largeThumbnailURL = largeThumbnailURL;
    }

    public String getSmallThumbnailURL() {
        return smallThumbnailURL;
    }

    public void setSmallThumbnailURL(String smallThumbnailURL) {
        this.smallThumbnailURL = smallThumbnailURL;
    }

    public double getRuntime() {
        return runtime;
    }

    public void setRuntime(double runtime) {
        this.runtime = runtime;
    }

    public long getSourceID() {
        return sourceID;
    }

    public void setSourceID(long sourceID) {
        this.sourceID = sourceID;
    }

    public long getSyndicationID() {
        return syndicationID;
    }

    public void setSyndicationID(long syndicationID) {
        this.syndicationID = syndicationID;
    }

    public long getMasterGenreID() {
        return masterGenreID;
    }

    public void setMasterGenreID(long masterGenreID) {
        this.masterGenreID = masterGenreID;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = mediaURL;
    }

    /**
     * No-argument constructor for code that builds a Resource by hand; Gson can also create the
     * object through it.
     */
    public Resource() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A Parcel has no field names,
     * so adding, removing or reordering a field on one side only shifts every later value, for
     * example a long read where a String was written.
     */
    protected Resource(Parcel in) {
        id = in.readLong();
        title = in.readString();
        description = in.readString();
        // readValue needs a class loader to rebuild the value. A JSON object that Gson read into a
        // map comes back as a HashMap, not necessarily the Map class it started as.
        keywords = in.readValue(Resource.class.getClassLoader());
        networkID = in.readLong();
        channelID = in.readLong();
        genreID = in.readLong();
        thumbnailURL = in.readString();
        largeThumbnailURL = in.readString();
        smallThumbnailURL = in.readString();
        runtime = in.readDouble();
        sourceID = in.readLong();
        syndicationID = in.readLong();
        masterGenreID = in.readLong();
        mediaURL = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        // writeString accepts null and readString returns it as null, so absent strings survive
        // the round trip.
        dest.writeString(title);
        dest.writeString(description);
        // writeValue writes a type tag before the value, which lets readValue rebuild keywords. It
        // handles null, strings, numbers, booleans, lists and maps, and throws for a value whose
        // type Parcel cannot write.
        dest.writeValue(keywords);
        dest.writeLong(networkID);
        dest.writeLong(channelID);
        dest.writeLong(genreID);
        dest.writeString(thumbnailURL);
        dest.writeString(largeThumbnailURL);
        dest.writeString(smallThumbnailURL);
        dest.writeDouble(runtime);
        dest.writeLong(sourceID);
        dest.writeLong(syndicationID);
        dest.writeLong(masterGenreID);
        dest.writeString(mediaURL);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android looks up this public static field by the exact name CREATOR to rebuild parcelled
     * objects; renaming it breaks unparcelling.
     */
    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            // Only allocates an array of nulls of the requested size; Android fills it.
            return new Resource[size];
        }
    };

}
