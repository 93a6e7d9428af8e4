/*
 * Wraps one email string; the no-argument constructor leaves it null.
 */
package org.quavero.app.safe.models;

public class Email {
    String Email;

    public Email(String email) {
        this.Email = email;
    }

    public Email() {
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }
}
