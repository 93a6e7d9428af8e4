// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves.
package com.norrilin.acuantipliveness.facialcapture.service;

public interface FacialCaptureCredentialListener {
    void onDataReceived(boolean isSubscribed);

    void onError(int errorCode, String errorDescription);
}
