package org.quavero.app.safe.models;

/**
 * Reply of Account/checkPhoneExists.
 */
public class PhoneVerificationResponse {
}
