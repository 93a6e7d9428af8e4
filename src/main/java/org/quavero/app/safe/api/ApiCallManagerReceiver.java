/*
 * Callback pair that receives either a success payload or an error object.
 */
package org.quavero.app.safe.api;

public interface ApiCallManagerReceiver {
    void success(Object responseObject);

    void failure(Object responseError);
}
