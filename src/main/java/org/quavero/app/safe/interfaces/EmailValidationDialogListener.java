/*
 * Two choices after email validation: change the email or keep it.
 */
package org.quavero.app.safe.interfaces;

public interface EmailValidationDialogListener {
    void modify();
    void continueWithSameEmail();
}
