// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the error its
// initializer throws for arguments it cannot start from.
package com.norrilin.acuantcommon.exception;

public class NorrilinException extends Exception {
    public NorrilinException(String message) {
        super(message);
    }
}
