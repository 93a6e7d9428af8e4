package org.quavero.app.safe.models;

/**
 * Reply of the email and phone confirmation calls; the app reads only its status.
 */
public class EmailVerificationResponse {
}
