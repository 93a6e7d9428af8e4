/*
 * Shows the enter-code layout as a full-window AlertDialog with no dimmed backdrop and a
 * keyboard-resized window. It hides the value row and sets the header title. The header's left
 * icon dismisses the dialog, and its right option does nothing.
 */
package org.quavero.app.safe.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;

public class EnterCodeDialog {

    public Dialog dialog;

    public void showDialog(final Activity activity, String value, String title) {
        LayoutInflater inflater =
                (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the attachToRoot flag has no effect, and the layout's own root layout
        // params are not applied; the dialog window sizes the view instead.
        final View view = inflater.inflate(R.layout.enter_code_dialog, null,
                true);
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity, android.R.style.Theme_Black_NoTitleBar);
        dlgAlert.setView(view);
        // show() builds and displays the dialog in one step, so the window changes below apply to
        // an already visible dialog.
        dialog = dlgAlert.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // MATCH_PARENT in both directions makes the dialog cover the screen, and ADJUST_RESIZE
        // then shrinks it while the soft keyboard is open.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        view.findViewById(R.id.value_layout).setVisibility(View.GONE);
        HeaderView headerView = view.findViewById(R.id.header_view);
        // Layouts without a header_view still show, but then no title is set and there is no
        // header icon to dismiss with.
        if (headerView != null) {
            headerView.setTitle(title);
            headerView.setActionBarListener(new ActionBarListener() {
                @Override
                public void onLeftIconClicked(View v) {
                    dialog.dismiss();
                }

                @Override
                public void onRightOptionClicked(View v) {

                }
            });
        }
    }
}
