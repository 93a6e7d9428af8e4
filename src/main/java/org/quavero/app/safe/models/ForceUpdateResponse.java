/*
 * Read-only store version and store URL; with no setters or constructor, only reflection, such as
 * a JSON parser, fills them.
 */
package org.quavero.app.safe.models;

public class ForceUpdateResponse {
    private String androidStoreAppStableVersion;

    private String androidStoreUrl;

    public String getAndroidStoreAppStableVersion() {
        return androidStoreAppStableVersion;
    }

    public String getAndroidStoreUrl() {
        return androidStoreUrl;
    }
}
