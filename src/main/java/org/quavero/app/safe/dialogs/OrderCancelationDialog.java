/*
 * Asks the user to confirm a cancellation. When isImport is true, the label and message switch to
 * the import wording. The caller's listener handles the cancel button and must close the dialog
 * itself through the public field. The don't-cancel button simply dismisses.
 */
package org.quavero.app.safe.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.quavero.app.safe.R;

public class OrderCancelationDialog {

    public  Dialog dialog;

    public  void showDialog(Activity activity, boolean isImport, View.OnClickListener listener){
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.order_cancelation_dialog);
        // Not cancelable, so back presses and outside taps are ignored and one of the two buttons
        // must be used.
        dialog.setCancelable(false);
        TextView dontCancelBtn = dialog.findViewById(R.id.dontCancelBtn);
        TextView cancelBtn = dialog.findViewById(R.id.cancelBtn);
        // When isImport is false, the label and message text from the layout stay as they are.
        if (isImport) {
            TextView label = dialog.findViewById(R.id.label);
            label.setText(R.string.import_cancellation);
            TextView msg = dialog.findViewById(R.id.msg_text);
            msg.setText(R.string.import_cancellation_msg);
        }
        // This click does not dismiss anything here; the dialog stays open unless the listener
        // closes it.
        cancelBtn.setOnClickListener(listener);

        dontCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
