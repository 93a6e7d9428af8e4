/*
 * Shows a titleless dialog confirming a new password. Its login button dismisses the dialog and
 * then finishes the hosting activity.
 */
package org.quavero.app.safe.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.quavero.app.safe.R;

public class NewPasswordConfirmedDialog {

    public  Dialog dialog;

    public  void showDialog(AppCompatActivity activity){
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.new_password_confirmed_dialog);
        // Outside taps are ignored, so the login button is the path that also finishes the
        // activity. Back still cancels the dialog without finishing the activity.
        dialog.setCanceledOnTouchOutside(false);
        TextView loginBtn = dialog.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });

        dialog.show();
    }
}
