/*
 * Sends a share status request as soon as the screen opens and shows its progress. onCreate reads
 * the recipient number from the intent, puts the views into a waiting state, then fires the call.
 * The views must be bound first because the success path updates them. A response with message
 * code 1 logs analytics and switches to the success state, where OK returns RESULT_OK. Any other
 * outcome shows a toast and closes the screen.
 */
package org.quavero.app.safe.activities.statusshare;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.enums.ShareStatusType;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareStatusSuccessActivity extends BaseActivity {
    private ProgressBar mProgressBar;
    private ImageView mSuccessIcon, mButtonAbort;
    private TextView mOkButton, mSuccessText;
    /**
     * Stays null when the intent carries no extra_contact_number, and is then sent as a null phone
     * number.
     */
    private String mReciepientPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_status_success);
        initBundle();
        initViews();
        hitShareSuccessApi();
    }

    private void initBundle() {
        if (getIntent().hasExtra("extra_contact_number"))
            mReciepientPhoneNumber = getIntent().getStringExtra("extra_contact_number");
    }

    private void initViews() {
        mProgressBar = findViewById(R.id.progress_bar);
        mSuccessIcon = findViewById(R.id.icon);
        mOkButton = findViewById(R.id.ok_btn);
        mButtonAbort = findViewById(R.id.btn_abort);
        mSuccessText = findViewById(R.id.success_text);

        // In the waiting state the spinner and abort button are visible, while the success icon
        // and OK stay hidden until successUI swaps them.
        mProgressBar.setVisibility(View.VISIBLE);
        mButtonAbort.setVisibility(View.VISIBLE);
        mSuccessText.setText(getResources().getString(R.string.sharing_status));
        mSuccessIcon.setVisibility(View.GONE);
        mOkButton.setVisibility(View.GONE);

        setClickListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as RESULT_OK even before the request finishes, unlike the abort button,
        // which closes without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setClickListener() {
        mOkButton.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });

        mButtonAbort.setOnClickListener(v -> finish());
    }

    private void hitShareSuccessApi() {
        // When offline a toast is shown and the screen closes, like the other failures.
        if (!AppUtil.isConnectedToInternet(this)) {
            failed(getString(R.string.err_no_internet));
            return;
        }

        // A new random link id is generated for every request, so reopening the screen never
        // reuses one.
        ShareStatusRequest shareStatusRequest = new ShareStatusRequest(getLinkId(), mReciepientPhoneNumber, getShareType());
        APIUtils.shareStatus(shareStatusRequest, new Callback<ShareStatusResponse>() {
            @Override
            public void onResponse(Call<ShareStatusResponse> call, Response<ShareStatusResponse> response) {
                // Retrofit leaves the body null for error statuses, and that counts as failure
                // with a generic message. When a body arrives with a code other than 1, the
                // server's own message is shown instead.
                if (response.body() != null) {
                    ShareStatusResponse shareStatusResponse = response.body();
                    if (shareStatusResponse.getMessageCode() == 1) {
                        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.TestResultsShared);
                        // The analytics user id falls back to 0 when nobody is signed in.
                        SafeApp.sendSegmentAnalytics(ShareStatusSuccessActivity.this, FirebaseEventType.TestResultsShared.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
                        successUI();
                    } else
                        failed(shareStatusResponse.getMessage());
                } else
                    failed(getResources().getString(R.string.went_wront_msg));
            }

            @Override
            public void onFailure(Call<ShareStatusResponse> call, Throwable t) {
                failed(getResources().getString(R.string.went_wront_msg));
            }
        });
    }

    private int getShareType() {
        return ShareStatusType.SHARE_THROUGH_APP.getValue();
    }

    private String getLinkId() {
        return UUID.randomUUID().toString();
    }

    private void successUI() {
        mOkButton.setVisibility(View.VISIBLE);
        mSuccessIcon.setVisibility(View.VISIBLE);
        mSuccessText.setText(getResources().getString(R.string.share_status_success_text));
        mProgressBar.setVisibility(View.GONE);
        mButtonAbort.setVisibility(View.GONE);
    }

    /**
     * Finishes without calling setResult, so the caller receives the default cancelled result.
     */
    private void failed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }
}
