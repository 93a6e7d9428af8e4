/*
 * Gson model with a proceed flag and an untyped data payload.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailPhoneData {
    @SerializedName("allowToProceed")
    @Expose
    private boolean allowToProceed;
    /**
     * Declared as Object, so Gson fills it with generic maps, lists or primitives that match the
     * JSON; callers have to cast it.
     */
    @SerializedName("data")
    @Expose
    private Object data;

    public boolean isAllowToProceed() {
        return allowToProceed;
    }

    public void setAllowToProceed(boolean allowToProceed) {
        this.allowToProceed = allowToProceed;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
