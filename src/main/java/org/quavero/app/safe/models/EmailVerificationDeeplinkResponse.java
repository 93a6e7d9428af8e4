package org.quavero.app.safe.models;

/**
 * Reply of the email link confirmation; the app reads only its status.
 */
public class EmailVerificationDeeplinkResponse {
}
