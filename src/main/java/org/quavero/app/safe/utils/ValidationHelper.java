package org.quavero.app.safe.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input rules shared by the login, forgot-password, email and emergency-contact screens.
 */
public class ValidationHelper {

    /**
     * The same rule sign-up applies: a local part of letters, digits and _+&*- in dot-separated
     * runs, an @, dot-separated domain labels, and a 2 to 7 letter top-level domain.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\."
            + "[a-zA-Z0-9_+&*-]+)*@"
            + "(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,7}$");

    /**
     * "name@example.com" passes; "name@example", "name@.com" and an empty or null value fail.
     */
    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return EMAIL_PATTERN.matcher(email).matches();
    }
}
