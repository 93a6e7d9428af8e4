// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: an error code
// with its description.
package com.norrilin.acuantcommon.model;

public class Error {
    public int errorCode;
    public String errorDescription;

    public Error(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }
}
