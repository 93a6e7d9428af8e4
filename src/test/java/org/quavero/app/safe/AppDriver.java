package org.quavero.app.safe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.aigestudio.wheelpicker.WheelPicker;

import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.onboarding.LoginActivity;
import org.quavero.app.safe.activities.onboarding.StartActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.quavero.app.safe.ui.dialog.BottomSheetDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Drives the app as a person would, in Robolectric: the stand-in backend on loopback, the screens
 * the app itself starts, text typed into their views and taps on them.
 */
public final class AppDriver {
    private static StandInBackend backend;

    private AppDriver() {
    }

    /** Starts the stand-in backend once for the run and points the app's base-URL settings at it. */
    public static void useBackend() {
        try {
            if (backend == null) {
                onAndroidPlatform();
                backend = StandInBackend.start(0);
                backend.useIt();
            }
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Retrofit hands its callbacks to the main thread on Android, which it tells by the VM's name;
     * under Robolectric it would call them on OkHttp's threads.
     */
    private static void onAndroidPlatform() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppDriver.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Lets the main looper run, the clock move on and the backend answer until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher screen, as the device does. */
    public static Activity launch() {
        return open(new Intent(RuntimeEnvironment.getApplication(),
                org.quavero.app.safe.activities.onboarding.SplashActivity.class));
    }

    /**
     * From the app's start, logs in a member the backend knows (StandInBackend.addMember) through
     * the start and login screens, and gives the main screen.
     */
    public static MainActivity logIn(String email, String password) {
        launch();
        Activity screen = next();
        if (screen instanceof StartActivity) {
            click(screen, R.id.loginButton);
            screen = next(LoginActivity.class);
        }
        type(screen, R.id.et_email, email);
        type(screen, R.id.et_password, password);
        click(screen, R.id.continueBtn);
        return next(MainActivity.class);
    }

    public static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the next screen the app starts and opens it (a system request, such as a permission prompt, is passed over). */
    public static Activity next() {
        while (true) {
            waitUntil("a screen to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent.getComponent() != null) {
                return open(intent);
            }
        }
    }

    /** Waits until the next screen the app starts is of the given class, and opens it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> cls) {
        Activity activity = next();
        assertTrue("expected " + cls.getSimpleName() + " but got " + activity.getClass().getSimpleName(), cls.isInstance(activity));
        return (T) activity;
    }

    public static void type(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        assertNotNull(view);
        view.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue("view is not clickable", view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Turns the open bottom-sheet picker's wheel to the row that reads {@code row} and taps Done. */
    public static void pick(FragmentActivity activity, String row) {
        waitUntil("the picker", () -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof BottomSheetDialog));
        BottomSheetDialog sheet = (BottomSheetDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BottomSheetDialog).findFirst().get();
        List<String> rows = ((List<?>) sheet.getArguments().getSerializable(BottomSheetDialog.INTENT_KEY_ARRAY_STRING))
                .stream().map(String::valueOf).collect(Collectors.toList());
        assertTrue(rows.toString(), rows.contains(row));
        ((WheelPicker) sheet.getDialog().findViewById(R.id.wheel_picker)).setSelectedItemPosition(rows.indexOf(row));
        sheet.getDialog().findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a person sees on the screen, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
