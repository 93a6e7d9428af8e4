package org.quavero.app.safe.models;

/**
 * Body of Account/checkPhoneExists.
 */
public class PhoneVerification {
}
