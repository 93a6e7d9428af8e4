package org.quavero.app.safe.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens, with the two ways they leave a flow: back to a screen already on the
 * stack, or into a fresh task.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Returns to the instance of the given screen already on the back stack; every screen above it,
     * this one included, is finished by the system. Callers that set a result still call finish().
     */
    public void clearActivities(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Starts the given screen as the only one of a new task, so back cannot return to the flow
     * that was left.
     */
    public void clearBackStack(Class<? extends Activity> activityClass) {
        clearBackStack(new Intent(this, activityClass));
    }

    /**
     * Same as {@link #clearBackStack(Class)} for an intent that carries extras.
     */
    public void clearBackStack(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
