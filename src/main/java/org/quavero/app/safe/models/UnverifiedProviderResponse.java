package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.quavero.app.safe.models.physician.Physician;

/**
 * Reply of v2/UnverifiedProvider/add: the provider as the server stored it.
 */
public class UnverifiedProviderResponse {

    @SerializedName("data")
    @Expose
    private Physician data;

    public Physician getData() {
        return data;
    }
}
