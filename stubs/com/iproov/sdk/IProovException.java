// Stand-in for the iProov face verification SDK (com.iproov.sdk), which no registry serves: the
// error a session ends with.
package com.iproov.sdk;

public class IProovException extends Exception {
    public IProovException(String message) {
        super(message);
    }
}
