// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: a liveness
// session the cloud has opened (its service address, token and user).
package com.norrilin.acuantipliveness.facialcapture.model;

public class FacialSetupResult {
    public String url;
    public String token;
    public String userId;
    public boolean allowScreenshots;

    public void setAllowScreenshots(boolean allowScreenshots) {
        this.allowScreenshots = allowScreenshots;
    }
}
