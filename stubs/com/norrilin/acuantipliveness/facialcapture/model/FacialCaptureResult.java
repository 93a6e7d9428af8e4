// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the cloud's
// verdict on a liveness session; frame is the Base64 of the captured face ("" when none).
package com.norrilin.acuantipliveness.facialcapture.model;

public class FacialCaptureResult {
    public boolean isPassed;
    public String frame = "";
}
