/*
 * Collects a feedback message with a chosen purpose and posts it to the server along with the
 * user's name and device details. The send button starts disabled, and the text watcher enables it
 * only while the feedback field holds non-blank text. Tapping the purpose field opens a bottom
 * sheet of fixed purposes. onDismiss writes the choice into that field and remembers its position,
 * so the sheet reopens on it. onSendClicked builds the request from these fields and closes the
 * screen only after a successful response.
 */
package org.quavero.app.safe.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.questionnaire.SendFeedbackReq;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.dialog.BottomSheetDialog;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendFeedbackActivity extends BaseActivity implements ActionBarListener, BottomSheetDialog.OnBottomSheetDismmissListener {

    private TextView txtSendBtn;
    private EditText editFeedback;
    /**
     * Fixed purposes shown in the bottom sheet; the chosen text, not its index, becomes the
     * request subject.
     */
    final String[] purposeList = new String[]{
            "General Inquiry",
            "Lab Order",
            "Ambassador Program",
            "Press/Media",
            "Partnership",
            "Job Inquiry",
            "Bug Report"
    };
    private EditText mEtPurposeInquiry;

    /**
     * Index of the last chosen purpose, passed to the sheet as its current selection; it starts at
     * the first entry.
     */
    private int selectedInquiryPosition=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);
        initViews();
    }

    private void initViews() {
        editFeedback = findViewById(R.id.edit_feedback);
        txtSendBtn = findViewById(R.id.txt_send);
        mEtPurposeInquiry = findViewById(R.id.et_purpose_inquiry);
        mEtPurposeInquiry.setOnClickListener(view -> {
            onPurposeClicked();
        });

        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);

        editFeedback.addTextChangedListener(textWatcher);
        txtSendBtn.setOnClickListener((view -> onSendClicked()));
        // Starts disabled because the feedback field starts empty; the watcher below changes this
        // as the user types.
        AppUtil.disableView(txtSendBtn);
    }

    private void onSendClicked() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // Maker and model are later joined with no separator, so a maker M and model X give "MX
        // Android Version " followed by the release string.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;

        SendFeedbackReq sendFeedbackReq = new SendFeedbackReq();
        // The sender name is first and last name joined by a space. The body is sent untrimmed,
        // even though the button state only checks the trimmed text.
        sendFeedbackReq.setFrom(
                SafeApp.getCurrentUser().getFirstName()
                        + " "
                        + SafeApp.getCurrentUser().getLastName()).setBody(editFeedback.getText().toString()).setAppVersion(AppUtil.getVersionName(this)).setDeviceType("Android")
                .setSubject(mEtPurposeInquiry.getText().toString())
                .setOsVersion(manufacturer + model + " Android Version " + osVersion)
                .setTo("Care Team");
        // Shown before the call and dismissed in both callbacks.
        LoadingProgressDialog progressDialog = LoadingProgressDialog.show(this);
        APIUtils.v2SendFeedback(sendFeedbackReq, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only a successful status is reported as sent and closes the screen; any other
                // status keeps the screen open with the text kept, so the user can send again.
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    Toast.makeText(SendFeedbackActivity.this, "Failed to sent feedback.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(SendFeedbackActivity.this, SendFeedbackActivity.this.getResources().getString(R.string.msg_sent), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // On a network failure the screen stays open with the typed text, so the user can
                // send again.
                Toast.makeText(SendFeedbackActivity.this, "Failed to sent feedback.", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace-only text keeps the button disabled; for example "   " trims to length 0.
            if (s.toString().trim().length() == 0) {
                AppUtil.disableView(txtSendBtn);
            } else {
                AppUtil.enableView(txtSendBtn);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onLeftIconClicked(View view) {
        finish();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

    private void onPurposeClicked() {
        // A new list is built from the array on each open. mEtPurposeInquiry is passed in so that
        // onDismiss can tell which field the choice belongs to.
        BottomSheetDialog.show("", new ArrayList<Object>(Arrays.asList(purposeList)), selectedInquiryPosition, this, mEtPurposeInquiry, this, false);
    }

    @Override
    public void onDismiss(int position, Object value, View v) {
        // Only a choice returned for the purpose field is applied; a dismiss for any other view is
        // ignored.
        if (v == mEtPurposeInquiry){
            selectedInquiryPosition=position;
            mEtPurposeInquiry.setText(value.toString());
        }
    }
}
