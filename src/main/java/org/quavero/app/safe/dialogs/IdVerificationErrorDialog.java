/*
 * Shows the ID-verification error layout in a full-screen, titleless dialog. The OK button and the
 * cross icon both only dismiss it.
 */
package org.quavero.app.safe.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.quavero.app.safe.R;

public class IdVerificationErrorDialog {

        public Dialog dialog;

        public void showDialog(final Activity activity){
                // The full-screen theme also hides the status bar, so the layout fills the whole
                // display.
                dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.dialog_idverification_error);
                TextView btn_ok = dialog.findViewById(R.id.btn_ok);
                btn_ok.setOnClickListener(view -> {
                        dialog.dismiss();
                });

                dialog.findViewById(R.id.cross_onboard).setOnClickListener(view -> {
                        dialog.dismiss();
                });
                dialog.show();
        }
}
