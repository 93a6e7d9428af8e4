package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A patient of the patients calls.
 */
public class Patient {

    @SerializedName("id")
    @Expose
    private int id;

    public int getId() {
        return id;
    }
}
