package org.quavero.app.safe.helpers;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;

import timber.log.Timber;

/**
 * Stand-in for the Facebook app-events logger, which no registry serves: getFBEventsLogger gives
 * an object with the two calls the app makes on that logger, and each event is only written to
 * the app's log.
 */
public class FBEventsHandler {
    private static final String TAG = "FBEvents";

    private FBEventsHandler() {
    }

    public static FBEventsHandler getFBEventsLogger(Context context) {
        return new FBEventsHandler();
    }

    public void logEvent(String eventName) {
        Timber.tag(TAG).i("event %s", eventName);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Timber.tag(TAG).i("purchase %s %s", purchaseAmount.toPlainString(), currency.getCurrencyCode());
    }
}
