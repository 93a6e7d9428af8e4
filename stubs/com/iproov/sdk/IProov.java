// Stand-in for the iProov face verification SDK (com.iproov.sdk), which no registry serves. The
// capture is a device (front camera) and a streaming service, neither of which is here: launch
// checks that it was given a service address and a session token, then reports the session
// processed and the token back as its result, or an error without them. The verdict on the session
// is the liveness cloud's (NorrilinIPLiveness.getFacialLiveness). Callbacks reach the registered
// listener on the main thread.
package com.iproov.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class IProov {
    public enum Filter {
        CLASSIC
    }

    public interface Listener {
        void onProcessing(double progress, String message);

        void onSuccess(String token);

        void onFailure(String reason, String feedback);

        void onCancelled();

        void onError(IProovException exception);
    }

    public static class Options {
        public final UI ui = new UI();

        public static class UI {
            public boolean autoStartDisabled;
            public Filter filter = Filter.CLASSIC;
            public String title;
            public boolean enableScreenshots;
        }
    }

    private static volatile Listener listener;

    private IProov() {
    }

    public static void registerListener(Listener newListener) {
        listener = newListener;
    }

    public static void unregisterListener() {
        listener = null;
    }

    public static void launch(Context context, String streamingUrl, String token, Options options) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(streamingUrl) || TextUtils.isEmpty(token)) {
            main.post(() -> {
                Listener current = listener;
                if (current != null) {
                    current.onError(new IProovException("A service address and a session token are needed"));
                }
            });
            return;
        }
        main.post(() -> {
            Listener current = listener;
            if (current != null) {
                current.onProcessing(1.0, "Processing");
                current.onSuccess(token);
            }
        });
    }
}
