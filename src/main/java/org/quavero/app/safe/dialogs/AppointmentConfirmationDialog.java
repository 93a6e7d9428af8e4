/*
 * Shows a titleless dialog with an appointment's date, time and address. The caller's single click
 * listener is attached to both the confirm button and the location bar, so the caller has to tell
 * them apart by the clicked view. Only the cancel button is handled here, and it just dismisses
 * the dialog.
 */
package org.quavero.app.safe.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.quavero.app.safe.R;

public class AppointmentConfirmationDialog {

    /**
     * Replaced on every showDialog call. The cancel handler reads this field when clicked, so it
     * dismisses the latest dialog built by this object.
     */
    public  Dialog dialog;

    public  void showDialog(Activity activity, String date, String time, String address, View.OnClickListener listener){
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.appointment_confirmation_dialog);
        // Outside taps no longer close the dialog, but the back key still cancels it because
        // cancelable keeps its default.
        dialog.setCanceledOnTouchOutside(false);
        TextView confirmBtn = dialog.findViewById(R.id.confirmBtn);
        TextView cancelBtn = dialog.findViewById(R.id.cancelBtn);
        TextView dateText = dialog.findViewById(R.id.date_text);
        TextView timeText = dialog.findViewById(R.id.time_text);
        TextView addressText = dialog.findViewById(R.id.address_text);
        View locationBar = dialog.findViewById(R.id.location_bar);
        locationBar.setOnClickListener(listener);
        dateText.setText(date);
        timeText.setText(time);
        addressText.setText(address);
        confirmBtn.setOnClickListener(listener);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
