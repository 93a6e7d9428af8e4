/*
 * Pairs a token string with an email address; the constructor sets both, and each has its own
 * getter and setter.
 */
package org.quavero.app.safe.models;

public class Token {

    String Token;
    String Email;

    public Token(String token, String email) {
        Token = token;
        Email = email;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }
}
