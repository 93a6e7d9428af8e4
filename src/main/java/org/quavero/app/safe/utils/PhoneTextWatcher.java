/*
 * Reformats phone input in an EditText as "(XXX) XXX-XXXX" while typing. It keeps at most ten
 * digits and reports through NumberStatus whether ten digits are present. beforeTextChanged
 * records the old text and edit start, which afterTextChanged uses with AppUtil.getPointer to
 * place the cursor.
 */
package org.quavero.app.safe.utils;

import android.text.Editable;
import android.widget.EditText;

public class PhoneTextWatcher extends TextChangeListener {

    private EditText mEtPhone;
    private String oldText = "";
    private NumberStatus mListener;
    private int lastCursor;

    public interface NumberStatus {
        void isTenDigitCompleted(boolean status);
    }

    public PhoneTextWatcher(EditText etPhone, NumberStatus numberStatus) {
        mEtPhone = etPhone;
        mListener = numberStatus;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        oldText = s.toString();
        lastCursor = start;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mEtPhone == null)
            return;

        // The watcher is detached so that setText below does not re-enter afterTextChanged; it is
        // reattached at the end.
        mEtPhone.removeTextChangedListener(this);

        final String digitsOnly = AppUtil.cleanPhoneNumberString(s.toString());

        if (mListener != null) {
            // Counted before truncation, so eleven or more digits also report true.
            mListener.isTenDigitCompleted(digitsOnly.length() > 9);
        }
        String formattedPhone;
        // The pattern needs at least seven digits: "12345" stays as is, and "1234567" becomes
        // "(123) 456-7". Eleven or more digits are cut to ten, so "12345678901" becomes "(123)
        // 456-7890".
        if (digitsOnly.length() < 11) {
            formattedPhone = digitsOnly.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
        } else {
            String phone = digitsOnly.substring(0, 10);
            formattedPhone = phone.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
        }

        mEtPhone.setText(formattedPhone);

        // Shorter output than before counts as a deletion, and then the cursor is computed against
        // the raw edited text instead of the formatted one.
        boolean isBackSpace = formattedPhone.length() < oldText.length();
        try {
            int pointer = AppUtil.getPointer(lastCursor, isBackSpace ? s.toString() : formattedPhone, oldText, isBackSpace);
            // A pointer of zero or less, or an exception, puts the cursor at the end.
            mEtPhone.setSelection(pointer > 0 ? pointer : formattedPhone.length());
        } catch (Exception ex) {
            ex.printStackTrace();
            mEtPhone.setSelection(formattedPhone.length());
        }
        mEtPhone.addTextChangedListener(this);
    }
}
