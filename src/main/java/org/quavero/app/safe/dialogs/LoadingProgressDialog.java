/*
 * A Dialog whose only content is a spinning progress bar tinted with the accent color. The shorter
 * static show overloads fill in defaults: empty title and message, not indeterminate, not
 * cancelable, no cancel listener. They all funnel into the six-argument version, which builds,
 * shows and returns the dialog. dismiss is overridden so that a failing dismissal never reaches
 * the caller.
 */
package org.quavero.app.safe.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.quavero.app.safe.R;

public class LoadingProgressDialog extends Dialog {
    public static LoadingProgressDialog show(Context context) {
        // Defaults here are an empty title and message, indeterminate false, and cancelable false.
        return show(context, "", "", false);
    }

    public static LoadingProgressDialog show(Context context, CharSequence title,
                                             CharSequence message) {
        return show(context, title, message, false);
    }

    public static LoadingProgressDialog show(Context context, CharSequence title,
                                             CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    public static LoadingProgressDialog show(Context context, CharSequence title,
                                             CharSequence message, boolean indeterminate,
                                             boolean cancelable) {
        // Same as the six-argument form with no cancel listener.
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static LoadingProgressDialog show(Context context, CharSequence title,
                                             CharSequence message, boolean indeterminate,
                                             boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        LoadingProgressDialog dialog = new LoadingProgressDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        // A null listener is accepted and simply means no callback when the dialog is canceled.
        dialog.setOnCancelListener(cancelListener);

        // here we set layout of progress dialog
        ProgressBar progressBar = new ProgressBar(context);
        // MULTIPLY mode tints the spinner's indeterminate drawable with the accent color taken
        // from resources.
        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The spinner is added without a prior setContentView, so it is the dialog's only content
        // and wraps its own size.
        dialog.addContentView(progressBar, params);

        // The dialog is shown before it is returned, so the caller gets a visible dialog and only
        // needs to dismiss it later.
        dialog.show();

        return dialog;
    }

    public LoadingProgressDialog(Context context) {
        super(context, R.style.NewDialog);
    }

    /**
     * Any exception thrown by the framework dismiss is printed and swallowed, so callers can
     * dismiss without their own try/catch.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
