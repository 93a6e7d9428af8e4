/*
 * Lists health-system providers from a paged search API and, when one is tapped, opens
 * OneUpWebViewActivity with a connect URL that carries an access token. onCreate requests page 0
 * of the unfiltered list and a token at the same time. Scrolling to the last row increments
 * mPageNo and appends the next page, while typing restarts at page 0 after a 1.5 second pause.
 * mResultData is the adapter's own list, so responses change it in place and then notify the
 * adapter. An empty result reveals support options, which lead to a phone call (after the
 * CALL_PHONE permission) or the feedback screen.
 */
package org.quavero.app.safe.activities.oneup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.SendFeedbackActivity;
import org.quavero.app.safe.adapters.OneUpAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.BottomDialogListener;
import org.quavero.app.safe.interfaces.OnItemClickListener;
import org.quavero.app.safe.models.OneUpHealthAccessToken;
import org.quavero.app.safe.models.OneUpHealthRequest;
import org.quavero.app.safe.models.OneUpHealthResponse;
import org.quavero.app.safe.models.OneUpResult;
import org.quavero.app.safe.ui.BottomDialog;
import org.quavero.app.safe.ui.CallBottomDialog;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.PermissionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OneUpHealthActivity extends BaseActivity implements OnItemClickListener, ActionBarListener, BottomDialogListener {

    private RecyclerView mRecylerView;
    private OneUpAdapter mAdapter;
    /**
     * Zero-based page index sent with each request; a response for page 0 replaces mResultData,
     * and a response for any later page appends to it.
     */
    private int mPageNo;
    private int pageSize = 10;
    /**
     * Last query actually sent; the scroll listener reuses it so later pages belong to the current
     * search, and an empty value means the unfiltered list.
     */
    private String mQuery = "";
    /**
     * The same instance is handed to the adapter in init, so it must be cleared and refilled in
     * place rather than reassigned.
     */
    private ArrayList<OneUpResult> mResultData = new ArrayList<>();
    /**
     * Set before a next-page request and cleared in both callbacks; while it is true the scroll
     * listener returns early, so one scroll burst cannot fetch the same page twice.
     */
    private boolean mIsLoading;
    private LoadingProgressDialog mDialog;

    /**
     * Filled by executeTokenAPI; onItemClick cannot build a URL until this and its access token
     * are non-null.
     */
    private OneUpHealthAccessToken mTokenResponse;

    private TextView mNoProviderText, mSelectProviderText, tv_tap_to_add, contact_careBtn;
    private EditText editSearchBar;
    private Handler handler;
    private Runnable runnable;
    private View imgCross;
    /**
     * isFromEsignature changes the left icon and the back behaviour; firstLaunchDone limits the
     * loading dialog to the first request that completes or fails.
     */
    private boolean isFromEsignature, firstLaunchDone;
    /**
     * Number picked in the call dialog, kept so the call can still be placed once the permission
     * result arrives.
     */
    private String callNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_one_up_health);
        if (getIntent().hasExtra("from_esignature")) {
            isFromEsignature = getIntent().getBooleanExtra("from_esignature", false);
        }
        init();
        // The list and token requests run in parallel; the token call passes isFailedFirst false,
        // so its success only stores the token.
        executeOneUpAPI(mQuery);
        executeTokenAPI(0, false);
    }

    private void init() {
        HeaderView mHeaderView = findViewById(R.id.header_view);
        mRecylerView = findViewById(R.id.physiciansRecyclerView);
        editSearchBar = findViewById(R.id.txt_search_bar);
        imgCross = findViewById(R.id.img_cross);
        mNoProviderText = findViewById(R.id.no_provider_found);
        mSelectProviderText = findViewById(R.id.select_provider_text);
        tv_tap_to_add = findViewById(R.id.tv_tap_to_add);
        contact_careBtn = findViewById(R.id.contact_careBtn);
        // The bottom dialog receives this activity as its listener, so its two buttons arrive at
        // onTopButtonClicked and onBottomButtonClicked.
        contact_careBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = ContextCompat.getColor(OneUpHealthActivity.this, R.color.colorAccent);
                BottomDialog bottomDialog = new BottomDialog(OneUpHealthActivity.this, OneUpHealthActivity.this, "Call Support",  "Message Support", color);
            }
        });

        mHeaderView.setHeaderLineVisiblity(View.GONE);
        mHeaderView.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        mHeaderView.setBackground(ContextCompat.getColor(this, R.color.profile_pic_red));

        // When launched from the e-signature flow, back leaves the whole flow (see onBackPressed),
        // so a close icon is shown instead of a back arrow.
        if (isFromEsignature) {
            mHeaderView.setLeftIcon(R.drawable.ic_cross_white);
        } else {
            mHeaderView.setLeftIcon(R.drawable.ic_white_back);
        }

        editSearchBar.addTextChangedListener(searchTextWatcher);
        // The support prompts stay hidden until a search returns nothing; noSearchFoundUI reveals
        // them.
        tv_tap_to_add.setVisibility(View.GONE);
        contact_careBtn.setVisibility(View.GONE);
        mNoProviderText.setVisibility(View.GONE);

        mRecylerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mIsLoading) {
                    return;
                }
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // getItemCount is the total number of adapter rows, not only the visible ones.
                // With 10 rows loaded and row 9 fully visible, 9 + 1 >= 10, so page 1 is
                // requested.
                int visibleItemCount = linearLayoutManager.getItemCount();
                int topRowVerticalPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                if (dy > 0) { //check for scroll down
                    if (topRowVerticalPosition + 1 >= visibleItemCount && AppUtil.isConnectedToInternet(OneUpHealthActivity.this)) {
                        // The flag is set before the request so that further onScrolled calls
                        // return early until a callback clears it.
                        mIsLoading = true;
                        mPageNo++;
                        executeOneUpAPI(mQuery);
                    }
                }
            }
        });
        mHeaderView.setActionBarListener(this);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OneUpAdapter(this, mResultData, this);
        mRecylerView.setAdapter(mAdapter);
        // Clearing the text fires onTextChanged with an empty string, which resets to page 0 and
        // reloads the unfiltered list.
        imgCross.setOnClickListener(v -> editSearchBar.setText(""));
    }

    @Override
    public void onLeftIconClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View v) {
    }

    @Override
    protected void onDestroy() {
        // Removes a pending debounced search so it does not run after the activity is destroyed.
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // From e-signature, the stack is cleared back to MainActivity and RESULT_OK is reported
        // instead of a normal back navigation.
        if (isFromEsignature) {
            clearActivities(MainActivity.class);
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Fetches page mPageNo for the given query and merges the rows into mResultData. When offline
     * it returns without a request, leaving the list and the flags unchanged.
     */
    private void executeOneUpAPI(String oneUpSearchString) {

        if (!AppUtil.isConnectedToInternet(OneUpHealthActivity.this)) {
            return;
        }

        // The progress dialog appears only until the first response or failure sets
        // firstLaunchDone; later searches and pages load without it.
        if (!firstLaunchDone) {
            mDialog = LoadingProgressDialog.show(this);
        }

        OneUpHealthRequest request = new OneUpHealthRequest(oneUpSearchString, "", "", mPageNo, pageSize);
        APIUtils.getOneUpHealthData(request, new Callback<OneUpHealthResponse>() {
            @Override
            public void onResponse(Call<OneUpHealthResponse> call, Response<OneUpHealthResponse> response) {
                // Page 0 means a fresh query, so old rows are dropped before the new ones are
                // added; later pages only accumulate.
                if (mPageNo == 0 && mResultData != null) {
                    mResultData.clear();
                }
                mIsLoading = false;
                if (response != null && response.body() != null && response.body().getOneUpResultList() != null) {
                    if (mResultData != null) {
                        mResultData.addAll(response.body().getOneUpResultList());
                    }
                }

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // The size is checked after the merge, so an empty later page keeps the earlier
                // rows on screen; only an empty first page switches to the no-provider view.
                if (mResultData.size() == 0) {
                    noSearchFoundUI();
                } else {
                    searchFoundUI();
                }

                if (mDialog != null && !firstLaunchDone && mDialog.isShowing()) {
                    mDialog.dismiss();
                    firstLaunchDone = true;
                }
            }

            @Override
            public void onFailure(Call<OneUpHealthResponse> call, Throwable t) {
                // A failure also ends the first-launch dialog and releases mIsLoading, so a later
                // scroll can retry; the list itself is left unchanged.
                if (mDialog != null && !firstLaunchDone && mDialog.isShowing()) {
                    mDialog.dismiss();
                    firstLaunchDone = true;
                }
                mIsLoading = false;
                // The toast appears only when the throwable carries a non-empty message.
                if (!TextUtils.isEmpty(t.getMessage())) {
                    Toast.makeText(OneUpHealthActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke cancels the pending search and schedules a new one. Typing "car"
            // quickly therefore sends a single request for "car", 1.5 seconds after the last
            // letter.
            if (s.length() > 0) {
                imgCross.setVisibility(View.VISIBLE);
                if (handler != null && runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                searchOneUpAfterDelay();
            } else {
                // An emptied field reloads the unfiltered first page at once, without the delay.
                imgCross.setVisibility(View.GONE);
                mPageNo = 0;
                mQuery = "";
                executeOneUpAPI(mQuery);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The runnable reads the field when it fires, not when it is scheduled, so it always sends the
     * latest text.
     */
    private void searchOneUpAfterDelay() {
        handler = new Handler();
        runnable = () -> {
            mPageNo = 0;
            mQuery = editSearchBar.getText().toString();
            executeOneUpAPI(mQuery);
        };
        handler.postDelayed(runnable, 1500); // Wait 1.5 seconds before executing the request
    }

    @Override
    public void onItemClick(int position) {
        if (!AppUtil.isConnectedToInternet(OneUpHealthActivity.this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // Without a token, one is fetched and this method runs again with the same position
        // through isFailedFirst; if that fetch fails, the tap opens nothing.
        if (mTokenResponse == null || mTokenResponse.getAccess_token() == null) {
            executeTokenAPI(position, true);
            return;
        }

        // The health system id goes into the URL, while the row's id is passed separately for
        // OneUpWebViewActivity's import request.
        String url = getWebViewUrl(mResultData.get(position).getHealthSystemId());

        Intent webViewIntent = new Intent(this, OneUpWebViewActivity.class);
        webViewIntent.putExtra("extra_one_up_url", url);
        webViewIntent.putExtra("one_up_health_portal_id", mResultData.get(position).getId());
        startActivity(webViewIntent);
    }

    /**
     * position and isFailedFirst matter only for the retry after a tap; when offline it returns
     * without a request.
     */
    private void executeTokenAPI(int position, boolean isFailedFirst) {
        if (!AppUtil.isConnectedToInternet(OneUpHealthActivity.this)) {
            return;
        }
        APIUtils.getOneUpHealthToken(new Callback<OneUpHealthAccessToken>() {
            @Override
            public void onResponse(Call<OneUpHealthAccessToken> call, Response<OneUpHealthAccessToken> response) {
                // Any non-null body is stored; onItemClick checks the access token again when it
                // is retried.
                if (response != null && response.body() != null) {
                    mTokenResponse = response.body();
                    if (isFailedFirst) {
                        onItemClick(position);
                    }
                }
            }

            @Override
            public void onFailure(Call<OneUpHealthAccessToken> call, Throwable t) {

            }
        });
    }

    /**
     * Joins the health system id and the stored access token into the connect URL; callers must
     * make sure mTokenResponse is non-null first.
     */
    private String getWebViewUrl(long id) {
        return "https://quick.1up.health/connect/" + Long.toString(id) + "?access_token=" + mTokenResponse.getAccess_token() + "&bg=blue";
    }

    private void onCancelClicked() {
        try {
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                    .setTitle("")
                    .setMessage("Are you sure you want to cancel this process?")
                    .setPositiveButton("Yes", (dialog1, which) -> {
                        clearActivities(MainActivity.class);
                        finish();
                    })
                    .setNegativeButton("No", (dialog1, which) -> {

                    })
                    .show();
            dialog.setCanceledOnTouchOutside(false);
            AppUtil.updateDialogButtonColor(dialog, OneUpHealthActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Swaps the list for the no-provider message and the support prompts; searchFoundUI reverses
     * each visibility change.
     */
    private void noSearchFoundUI() {
        mNoProviderText.setVisibility(View.VISIBLE);
        tv_tap_to_add.setVisibility(View.VISIBLE);
        contact_careBtn.setVisibility(View.VISIBLE);
        mRecylerView.setVisibility(View.GONE);
        mSelectProviderText.setVisibility(View.GONE);

    }

    private void searchFoundUI() {
        mNoProviderText.setVisibility(View.GONE);
        tv_tap_to_add.setVisibility(View.GONE);
        contact_careBtn.setVisibility(View.GONE);
        mRecylerView.setVisibility(View.VISIBLE);
        mSelectProviderText.setVisibility(View.VISIBLE);
    }

    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE, so callers check that permission
     * first.
     */
    private void call(String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }

    @Override
    public void onTopButtonClicked() {
        // Reads the support number from app verbiage and falls back to a built-in number when the
        // value is empty; CallBottomDialog then returns the number the user picks.
        String number = SafeApp.getVerbiageValueFromKey("contactSupportNumber");
        if (TextUtils.isEmpty(number)) {
            number = "(555) 555-0100";
        }
        new CallBottomDialog(this, selectedNumber -> {
            callNumber = selectedNumber;
            // Without the permission, the number waits in callNumber and
            // onRequestPermissionsResult places the call once the permission is granted.
            if (!PermissionUtils.hasPermission(Manifest.permission.CALL_PHONE)) {
                PermissionUtils.requestPermission(OneUpHealthActivity.this, Manifest.permission.CALL_PHONE, PermissionUtils.REQ_PERMISSION_CALL);
            } else {
                call(selectedNumber);
            }
        }, number);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Calls only for this request code with a granted first result; an empty result array (a
        // cancelled prompt) or a denial does nothing.
        if (requestCode == PermissionUtils.REQ_PERMISSION_CALL && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && callNumber != null) {
            call(callNumber);
        }
    }

    @Override
    public void onBottomButtonClicked() {
        // The bottom option of the support dialog opens the feedback screen.
        startActivity(new Intent(this, SendFeedbackActivity.class));
    }
}
