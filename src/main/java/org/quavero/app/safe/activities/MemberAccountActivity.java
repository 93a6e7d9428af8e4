/*
 * Lets the user edit the first and last name of the cached current user and send them to the
 * server with v2Update. The screen returns RESULT_OK on a reply and RESULT_CANCELED on Back.
 * initViews must run before the user is loaded and shown, because setProfileInfo and the save
 * click use the bound views. When the user's verification value is above 1, the last-name field is
 * locked and a tap shows the cant_update_info message.
 */
package org.quavero.app.safe.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.models.UserDataResponse;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberAccountActivity extends BaseActivity implements ActionBarListener {

    private EditText firstName, lastName;
    private TextView saveBtn;
    private User user;

    private HashMap<EditText, String> mViews = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_account);
        initViews();
        user = SafeApp.getCurrentUser();
        setProfileInfo();
        saveBtn.setOnClickListener(v -> saveProfileNames());

        // For example, a value of 2 locks the field, while 0 or 1 leaves it editable. The field
        // and its TextInputLayout lose focusability but stay clickable, so a tap reaches the
        // listener below instead of opening the keyboard.
        if(user.getIsVerified() > 1){
            lastName.setFocusable(false);
            lastName.setFocusableInTouchMode(false);
            lastName.setClickable(true);


            TextInputLayout til = findViewById(R.id.input_layout_last_name);

            til.setFocusable(false);
            til.setFocusableInTouchMode(false);
            til.setClickable(true);

            lastName.setOnClickListener(v -> {
                AppUtil.showDialogWithMessageWithTitle(this,"SAFE", getString(R.string.cant_update_info));
            });
        }


    }

    @Override
    public void onLeftIconClicked(View v) {
        // The header back icon goes through onBackPressed, so it also returns RESULT_CANCELED.
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View v) {
    }

    private void initViews() {
        HeaderView actionBarView = findViewById(R.id.header_view);
        actionBarView.setActionBarListener(this);

        firstName = findViewById(R.id.et_first_name);
        lastName = findViewById(R.id.et_last_name);
        saveBtn = findViewById(R.id.continueBtn);
    }

    private void setProfileInfo() {
        // Names are shown through AppUtil.getCapsWords, and saving sends whatever text the fields
        // then hold.
        firstName.setText(AppUtil.getCapsWords(user.getFirstName()));
        lastName.setText(AppUtil.getCapsWords(user.getLastName()));
    }

    private void saveProfileNames() {

        if(!AppUtil.isConnectedToInternet(MemberAccountActivity.this)){
            Toast.makeText(MemberAccountActivity.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // TextUtils.isEmpty checks only for null or zero length, so a name made of spaces passes.
        if (TextUtils.isEmpty(firstName.getText().toString())) {
            Toast.makeText(MemberAccountActivity.this, getString(R.string.first_name_blank_text), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(lastName.getText().toString())) {
            Toast.makeText(MemberAccountActivity.this, getString(R.string.last_name_blank_text), Toast.LENGTH_SHORT).show();
            return;
        }

        // The names are written into the user object before the request, and a failed update does
        // not revert them.
        user.setFirstName(firstName.getText().toString());
        user.setLastName(lastName.getText().toString());

        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);

        APIUtils.v2Update(user, new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                // Any reply that reaches onResponse closes the dialog and returns RESULT_OK.
                dialog.dismiss();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                // On failure the screen stays open so the user can try again.
                Toast.makeText(MemberAccountActivity.this,"User update failed.",Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
