// Stand-in for the Twilio verification SDK (com.twilio.verification), which no registry serves.
// The app builds one before it sends its own verification SMS through its backend; nothing else is
// called on it, so it only keeps the context it was made with.
package com.twilio.verification;

import android.content.Context;

public class TwilioVerification {
    private final Context context;

    public TwilioVerification(Context context) {
        this.context = context;
    }
}
