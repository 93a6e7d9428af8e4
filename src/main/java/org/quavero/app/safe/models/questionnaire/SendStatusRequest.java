/*
 * Gson request body that carries a single boolean under the JSON key "accept".
 */
package org.quavero.app.safe.models.questionnaire;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendStatusRequest {
    /**
     * The Java name enable differs from the wire name, which is "accept".
     */
    @SerializedName("accept")
    @Expose
    private boolean enable;

    public SendStatusRequest(boolean enable) {
        this.enable = enable;
    }
}
