/*
 * Reports that an operation finished, with a flag for success.
 */
package org.quavero.app.safe.interfaces;

public interface ISimpleCompletionListener {
    void onComplete(boolean success);
}
