/*
 * Asks the user to confirm sharing a status with a chosen contact and shows a sentence with the
 * contact's name in a heavier typeface. getInstance stores the name, the type and a digits-only
 * number, and initBundle reads the name and number before initViews builds the text. Allow opens
 * ShareStatusSuccessActivity with the number when online, using request code 200, and its
 * RESULT_OK closes this screen. Both Cancel and the back key open a confirmation dialog whose Yes
 * finishes the activity.
 */
package org.quavero.app.safe.activities.statusshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.CustomTypefaceSpan;
import org.quavero.app.safe.utils.TypefaceUtil;

public class ShareStatusActivity extends BaseActivity {

    /**
     * Digits only; it stays null when the launching intent has no name extra.
     */
    private String mContactNumber;
    /**
     * Defaults to "" so the sentence and the span range still work when no name was passed.
     */
    private String mContactName = "";

    private TextView mShareStatus, mCancelStatus,mStatusShareTv;

    static void getInstance(Context context, String contactName ,String contactNumber,String contactType) {
        Intent intent = new Intent(context, ShareStatusActivity.class);
        intent.putExtra("extra_contact_name", contactName);
        intent.putExtra("extra_contact_type", contactType);
        // Every non-digit is stripped, so "+1 (555) 010-2030" is stored as "15550102030".
        intent.putExtra("extra_contact_number", contactNumber.replaceAll("[^0-9]", ""));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_status);
        initBundle();
        initViews();

    }

    private void initBundle() {
        // getInstance always puts both extras, so checking for the name alone also covers the
        // number.
        if (getIntent().hasExtra("extra_contact_name")) {
            mContactName = getIntent().getStringExtra("extra_contact_name").trim();
            mContactNumber = getIntent().getStringExtra("extra_contact_number").trim();
        }
    }

    private void initViews() {
        mStatusShareTv = findViewById(R.id.status_share_description);
        mCancelStatus = findViewById(R.id.btn_don_allow);
        mShareStatus = findViewById(R.id.btn_allow);

        setTypefaceSpannable();
        setClickListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the screen only closes through the dialog's Yes or a
        // success result.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            openConfirmationDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void setTypefaceSpannable() {
        // The trailing space separates the name from the prefix, and this string's length marks
        // where the name starts.
        String shareStatusText = getResources().getString(R.string.shared_status_description) + " ";
        String shareStatusDescription = shareStatusText + mContactName + ". " + getResources().getString(R.string.shared_status_description_ending);
        Spannable span = new SpannableString(shareStatusDescription);
        // The Book typeface covers the whole sentence, then Heavy is laid over the name; if the
        // prefix with its space is 11 characters long and the name is "Ana", the heavy range is 11
        // to 14.
        span.setSpan(new CustomTypefaceSpan("", TypefaceUtil.getAvenirBookTypeface(this)), 0, shareStatusDescription.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new CustomTypefaceSpan("", TypefaceUtil.getAvenirHeavyTypeface(this)), shareStatusText.length(), shareStatusText.length() + mContactName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mStatusShareTv.setText(span);
    }

    private void setClickListener() {
        mCancelStatus.setOnClickListener(v-> openConfirmationDialog());
        mShareStatus.setOnClickListener(v-> {
            // When offline only a toast appears and no screen is opened.
            if (AppUtil.isConnectedToInternet(this)) {
                Intent intent = new Intent(this, ShareStatusSuccessActivity.class);
                intent.putExtra("extra_contact_number", mContactNumber);
                startActivityForResult(intent, 200);
            }
            else {
                Toast.makeText(ShareStatusActivity.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openConfirmationDialog() {
        AlertDialog tvConfirmExitDialog = new AlertDialog.Builder(ShareStatusActivity.this,R.style.AlertDialogStyle)
                .setTitle("SAFELY")
                .setMessage(getString(R.string.confirm_status_sharing_cancel))
                .setPositiveButton("Yes", (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                .show();
        // Outside taps cannot dismiss the dialog, so the user has to choose Yes or No.
        tvConfirmExitDialog.setCanceledOnTouchOutside(false);
        AppUtil.updateDialogButtonColor(tvConfirmExitDialog,ShareStatusActivity.this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A success result closes this screen too, so going back does not return to the
        // confirmation prompt.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
