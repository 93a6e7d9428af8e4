// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves.
package com.norrilin.acuantipliveness.facialcapture.service;

import com.norrilin.acuantipliveness.facialcapture.model.FacialCaptureResult;

public interface FacialCaptureLisenter {
    void onDataReceived(FacialCaptureResult result);

    void onError(int errorCode, String errorDescription);
}
