// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves.
package com.norrilin.acuantipliveness.facialcapture.service;

import com.norrilin.acuantipliveness.facialcapture.model.FacialSetupResult;

public interface FacialSetupLisenter {
    void onDataReceived(FacialSetupResult result);

    void onError(int errorCode, String errorDescription);
}
