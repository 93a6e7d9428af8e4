// Stand-in for the PickImage library (com.vansuita.pickimage), which no registry serves: a dialog that
// lets the user choose a picture from the gallery (ACTION_GET_CONTENT for images) and hands its
// URI to the listener; with no app to pick from, the listener gets the error. Cancelling the
// gallery leaves the dialog open; its Cancel button closes it.
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

public class PickImageDialog extends DialogFragment {
    private static final int REQUEST_GALLERY = 7001;
    private IPickResult onPickResult;

    public static PickImageDialog build(PickSetup setup) {
        return new PickImageDialog();
    }

    public PickImageDialog setOnPickResult(IPickResult onPickResult) {
        this.onPickResult = onPickResult;
        return this;
    }

    public PickImageDialog show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), "PickImageDialog");
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("Choose a picture")
                .setPositiveButton("Gallery", null)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dismiss())
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here so that the button does not close the dialog, which waits for the gallery's answer.
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            try {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE), REQUEST_GALLERY);
            } catch (ActivityNotFoundException e) {
                deliver(new PickResult(null, e));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            deliver(new PickResult(data.getData(), null));
        }
    }

    private void deliver(PickResult result) {
        dismiss();
        if (onPickResult != null) {
            onPickResult.onPickResult(result);
        }
    }
}
