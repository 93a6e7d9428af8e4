/*
 * Shows an information dialog on a transparent window background; the OK button and the cross icon
 * both just dismiss it.
 */
package org.quavero.app.safe.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.quavero.app.safe.R;

public class FscInfoDialog {

    public Dialog dialog;

    public void showDialog(final Activity activity){
        dialog = new Dialog(activity, R.style.AppTheme_AppCompat_Dialog_Alert_NoFloating);
        dialog.setContentView(R.layout.dialog_fsc_info);
        // getWindow() is nullable, hence the guard. A transparent window background lets the
        // layout's own shape show without the theme's frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(view ->
                dialog.dismiss()
        );

        dialog.findViewById(R.id.cross_onboard).setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();
    }
}
