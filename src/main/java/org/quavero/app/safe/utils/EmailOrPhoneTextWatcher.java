package org.quavero.app.safe.utils;

import android.text.Editable;
import android.widget.EditText;

/**
 * For a field that takes an email or a phone number: while the text, less the phone formatting,
 * is all digits it is formatted as a phone number like PhoneTextWatcher does ("5551234567" shows
 * as "(555) 123-4567"); anything else, such as an email, is left as typed.
 */
public class EmailOrPhoneTextWatcher extends PhoneTextWatcher {

    public EmailOrPhoneTextWatcher(EditText etPhone, NumberStatus numberStatus) {
        super(etPhone, numberStatus);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (AppUtil.removePhoneNumberFormat(s.toString()).matches("\\d+")) {
            super.afterTextChanged(s);
        }
    }
}
