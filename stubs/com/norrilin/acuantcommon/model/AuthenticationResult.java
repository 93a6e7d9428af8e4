// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the codes of
// a document's authentication result.
package com.norrilin.acuantcommon.model;

public final class AuthenticationResult {
    public static final int UNKNOWN = 0;
    public static final int PASSED = 1;
    public static final int FAILED = 2;

    private AuthenticationResult() {
    }

    public static String getString(int code) {
        switch (code) {
            case PASSED:
                return "Passed";
            case FAILED:
                return "Failed";
            default:
                return "Unknown";
        }
    }
}
