/*
 * Shows a status shared through a link and lets the viewer share their own status back. onCreate
 * reads the viewer's own status from SafeApp, reads the link id and accepted flag from the intent,
 * and fetches the shared status. When the response's code is STATUS_AVAILABLE, the test grid is
 * filled and a 30-second countdown starts under the bottom button. Any other code, or a failed
 * call, passes a message to ReceivedStatusSuccessActivity and closes this screen. When the
 * countdown ends or the button is first tapped, the screen turns black. A later tap shares back
 * through shareStatus if the viewer has a status of their own.
 */
package org.quavero.app.safe.activities.statusreceive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.statusshare.ShareStatusRequest;
import org.quavero.app.safe.activities.statusshare.ShareStatusResponse;
import org.quavero.app.safe.adapters.TestResultAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.enums.ShareMessageType;
import org.quavero.app.safe.enums.ShareStatusType;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.TestResult;
import org.quavero.app.safe.models.TestResultResponse;
import org.quavero.app.safe.ui.CustomTextView;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ReceivedStatusDetailsActivity extends BaseActivity implements ActionBarListener {
    private String mLinkId;
    private TextView mBottomBtn;
    private boolean isAccepted;
    private LinearLayout mParentLayout;
    private ProgressBar mProgressbar;
    private CountDownTimer mCountDownTimer;
    private RecyclerView testResultsRecyclerView;
    private boolean isTime;
    private String mPhoneNumber;
    /**
     * Kept as it stands; the countdown below uses literal millisecond values.
     */
    private final long waitingTimeInMin = 1;
    private HeaderView headerView;
    private CustomTextView statusSubTitle, statusTitle;
    private TestResultAdapter adapter;
    private ArrayList<TestResult> testResults = new ArrayList<>();
    /**
     * Tick length used in the progress maths: 30000 / 1000 gives 30 ticks for a full bar.
     */
    private final long intervalTimeInMillisSec = 1000;
    private LinearLayout mContainerStatus, mProgressLinearLayout;
    /**
     * Set by uiOnFinish; decides whether a bottom-button tap switches the screen to black or acts
     * on the share.
     */
    private boolean isBlackScreenAppeared = false;
    /**
     * The viewer's own status, read once in onCreate; isStatusAvailable depends on it.
     */
    private TestResultResponse testResultResponse;

    /**
     * Starts the activity rather than returning one; the two extras are read back in initBundle
     * under the same keys.
     */
    static void getInstance(Context context, String linkId, Boolean isAccepted) {
        Intent intent = new Intent(context, ReceivedStatusDetailsActivity.class);
        intent.putExtra("extra_status_link_id", linkId);
        intent.putExtra("extra_status_is_accepted", isAccepted);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_status_details);
        // Read before the fetch so isStatusAvailable has a value by the time the button and the
        // countdown use it.
        testResultResponse = SafeApp.getCurrentStatus();
        initBundle();
        initView();
        fetchSharedStatus();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops ticks and onFinish from touching views or opening screens
        // after destruction.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void fetchSharedStatus() {
        APIUtils.fetchStatus(new FetchStatusRequest(mLinkId, isAccepted), new Callback<ReceivedStatusResponse>() {
            @Override
            public void onResponse(Call<ReceivedStatusResponse> call, final Response<ReceivedStatusResponse> response) {
                // Only a parsed body logs the viewed event and updates the UI; the analytics user
                // id falls back to 0 without a current user. A null body leaves the progress
                // layout showing.
                if (response.body() != null) {
                    //Track Firebase Analytics event
                    FirebaseAnalyticsHelper.logEvent(FirebaseEventType.TestResultsViewed);
                    SafeApp.sendSegmentAnalytics(ReceivedStatusDetailsActivity.this, FirebaseEventType.TestResultsViewed.getTitle(),
                            SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
                    onSuccessUI(response.body());
                }
            }

            @Override
            public void onFailure(Call<ReceivedStatusResponse> call, Throwable t) {
                Timber.e(t);
                onFailedUI();
            }
        });
    }

    /**
     * Setup state: results, titles, bottom button and progress bar are hidden and only the
     * progress layout shows, until onSuccessUI swaps them.
     */
    private void initView() {

        mBottomBtn = findViewById(R.id.btn_allow);
        mBottomBtn.setVisibility(View.GONE);
        mProgressbar = findViewById(R.id.progressbar);
        mParentLayout = findViewById(R.id.parent);
        headerView = findViewById(R.id.header_view_status_receive);
        headerView.setHeaderLineVisiblity(View.GONE);
        headerView.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        headerView.setBackground(ContextCompat.getColor(this, R.color.profile_pic_red));
        headerView.setLeftIcon(R.drawable.ic_white_back);
        mProgressbar.setVisibility(View.GONE);
        testResultsRecyclerView = findViewById(R.id.testResultsRecyclerView);
        mContainerStatus = findViewById(R.id.container_status);
        mProgressLinearLayout = findViewById(R.id.progress_ll);
        statusTitle = findViewById(R.id.status_title);
        statusSubTitle = findViewById(R.id.status_subtitle);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        testResultsRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new TestResultAdapter(testResults, null);
        testResultsRecyclerView.setAdapter(adapter);
        // The warning text is laid out fully justified once it has been measured.
        justify(findViewById(R.id.safe_warning));
        statusTitle.setVisibility(View.GONE);
        statusSubTitle.setVisibility(View.GONE);
        mContainerStatus.setVisibility(View.GONE);
        mProgressLinearLayout.setVisibility(View.VISIBLE);

    }

    private void initBundle() {
        mLinkId = this.getIntent().getStringExtra("extra_status_link_id");
        isAccepted = this.getIntent().getBooleanExtra("extra_status_is_accepted", false);
    }

    @Override
    public void onLeftIconClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

    public void showSuccessApiUI() {
        mBottomBtn.setVisibility(View.VISIBLE);
        countDownTimerStart();
        setBottomButtonText();
    }

    /**
     * This runs on every tick and on finish, setting the text and the click handler again each
     * time. Without the viewer's own status, the button is dimmed to 50% and disabled.
     */
    private void setBottomButtonText() {
        if (!isStatusAvailable()) {
            mBottomBtn.setText(getResources().getString(R.string.txt_tap_hold_share));
            mBottomBtn.setAlpha(0.5f);
            mBottomBtn.setEnabled(false);
        } else {
            mBottomBtn.setText(getResources().getString(R.string.share_my_status));
        }
        // Before the black screen, a tap only switches to it. After that, the tap shares back when
        // the viewer has a status, and otherwise moves on to the success screen.
        mBottomBtn.setOnClickListener(v -> {
            if (!isBlackScreenAppeared)
                uiOnFinish();
            else if (isStatusAvailable()) {
                uiOnFinish();
                hitShareSuccessApi();
            } else
                proceedToNextScreen();
        });
    }

    private void proceedToNextScreen() {
        ReceivedStatusSuccessActivity.getInstance(this, getString(R.string.hope_successfully_seen), false, false);
        finish();
    }

    private int tickCount = 0;

    private void countDownTimerStart() {
        Timber.d("Status Countdown Initiated");
        isTime = true;
        mProgressbar.setVisibility(View.VISIBLE);
        // 30000 ms in 1000 ms steps gives about 30 onTick calls before onFinish.
        mCountDownTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                tickCount++;
                Timber.d("Count down on tick: %s", millisUntilFinished);
                // Percent = tickCount * 100 / 30; tick 1 gives 3 and tick 15 gives 50, with
                // integer division.
                mProgressbar.setProgress((int) (tickCount * 100 / (30000 / intervalTimeInMillisSec)));
                setBottomButtonText();
                // Elapsed milliseconds, despite the name: for example, 14990 ms left gives 15010,
                // which passes the 15000 check below.
                long finishedSeconds = 30000 - millisUntilFinished;
                // Without an own status to share back, leave after half of the countdown
                if (!isStatusAvailable() && finishedSeconds >= 15000) {
                    // The timer is cancelled before leaving so no further ticks run against the
                    // finishing screen.
                    mCountDownTimer.cancel();
                    proceedToNextScreen();
                }
            }

            // The end of the countdown applies the same black look as the first tap, then
            // refreshes the button.
            public void onFinish() {
                Timber.d("Count down on Finish");
                uiOnFinish();
                isTime = false;
                setBottomButtonText();
            }
        }.start();
    }

    /**
     * Marks the black screen as shown, hides the progress bar, sets the share-back title and
     * paints both the background and the header black.
     */
    private void uiOnFinish() {
        isBlackScreenAppeared = true;
        headerView.setTitle(getString(R.string.txt_shared_status_back));
        mProgressbar.setVisibility(View.GONE);
        mParentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.shared_status_black));
        headerView.setBackground(ContextCompat.getColor(this, R.color.shared_status_black));
    }

    /**
     * Only STATUS_AVAILABLE shows results. The phone number is reduced to digits for the
     * share-back request, so "(555) 123-45" becomes "55512345". Any other code shows the server's
     * message on the next screen.
     */
    private void onSuccessUI(ReceivedStatusResponse response) {
        if (response.getMessageCode() == ShareMessageType.STATUS_AVAILABLE.getValue()) {
            mPhoneNumber = response.getData().getPhoneNumber().replaceAll("[^0-9]", "");
            setTestResults(response.getData().getResultStatus());
            mContainerStatus.setVisibility(View.VISIBLE);
            statusTitle.setVisibility(View.VISIBLE);
            statusSubTitle.setVisibility(View.VISIBLE);
            mProgressLinearLayout.setVisibility(View.GONE);
            showSuccessApiUI();
        } else {
            openStatusMessageScreen(response.getMessage(), false);
        }
    }

    /**
     * A null result returns early and leaves the grid unchanged.
     */
    private void setTestResults(TestResultResponse result) {
        if (result == null)
            return;
        // Example: tests A, B, C, D, E become A, B, C, E and then A, C, E, B. At least three tests
        // are needed so that index 1 still exists after the skip.
        ArrayList<TestResult> tests = new ArrayList<>();
        int position = 0;
        for (TestResult testResult : result.getTests()) {
            // The second-to-last test is left out
            if (position != result.getTests().size() - 2) {
                TestResultAdapter.setShownStatus(result, testResult);
                tests.add(testResult);
            }
            position++;
        }
        // Move the second entry to the end of the list
        TestResult testResult = tests.get(1);
        tests.remove(testResult);
        tests.add(testResult);
        if (testResults == null) {
            testResults = new ArrayList<>();
        }
        // The list is refilled in place rather than replaced, because it is the same list object
        // handed to the adapter in initView.
        if (testResults.size() > 0) {
            testResults.clear();
        }
        testResults.addAll(tests);
        updateList(result.getDosString());
    }

    /**
     * The subtitle gets its text if any shown test has a date of service. The adapter is then
     * refreshed and the title set to the given string. Returns early if views or the list are not
     * yet set up.
     */
    public void updateList(String dos) {
        if (testResults == null || statusSubTitle == null || statusTitle == null || adapter == null)
            return;
        for (TestResult result : testResults) {
            if (result.getDos() != null) {
                statusSubTitle.setText("MOST RECENTLY TESTED");
                statusSubTitle.setVisibility(View.VISIBLE);
            }
        }
        adapter.notifyDataSetChanged();
        statusTitle.setText(dos);
    }

    /**
     * True only when the viewer's own status exists, has a non-empty screen date and has the label
     * "LAST TESTED", compared ignoring case.
     */
    private boolean isStatusAvailable() {
        return testResultResponse != null && !TextUtils.isEmpty(testResultResponse.getStatusScreenDate())
                && testResultResponse.getStatusScreenLabel().equalsIgnoreCase("LAST TESTED");
    }

    private void onFailedUI() {
        openStatusMessageScreen(getResources().getString(R.string.status_not_found), false);
    }

    /**
     * Passes true as the last argument, while proceedToNextScreen passes false, then finishes this
     * screen.
     */
    private void openStatusMessageScreen(String message, boolean isSuccess) {
        ReceivedStatusSuccessActivity.getInstance(this, message, isSuccess, true);
        finish();
    }

    /**
     * Justifies text by measuring each laid-out line after layout, so the work is posted to the
     * view. Every line except the last gets its spaces replaced by transparent ImageSpans of equal
     * width: (view width - width of the non-space text) / number of spaces. A 300 px view with 240
     * px of text and 3 spaces gives 20 px per space. The last line is appended as it is.
     */
    public static void justify(final TextView textView) {

        final AtomicBoolean isJustify = new AtomicBoolean(false);

        final String textString = textView.getText().toString();

        final TextPaint textPaint = textView.getPaint();

        final android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder();

        textView.post(() -> {
            if (!isJustify.get()) {

                final int lineCount = textView.getLineCount();
                final int textViewWidth = textView.getWidth();

                for (int i = 0; i < lineCount; i++) {

                    int lineStart = textView.getLayout().getLineStart(i);
                    int lineEnd = textView.getLayout().getLineEnd(i);
                    String lineString = textString.substring(lineStart, lineEnd);

                    if (i == lineCount - 1) {
                        builder.append(new android.text.SpannableString(lineString));
                        break;
                    }

                    String trimSpaceText = lineString.trim();
                    String removeSpaceText = lineString.replaceAll(" ", "");

                    float removeSpaceWidth = textPaint.measureText(removeSpaceText);
                    float spaceCount = trimSpaceText.length() - removeSpaceText.length();
                    float eachSpaceWidth = (textViewWidth - removeSpaceWidth) / spaceCount;

                    android.text.SpannableString spannableString = new android.text.SpannableString(lineString);
                    for (int j = 0; j < trimSpaceText.length(); j++) {
                        char c = trimSpaceText.charAt(j);
                        if (c == ' ') {
                            android.graphics.drawable.Drawable drawable = new android.graphics.drawable.ColorDrawable(0x00ffffff);
                            drawable.setBounds(0, 0, (int) eachSpaceWidth, 0);
                            android.text.style.ImageSpan span = new android.text.style.ImageSpan(drawable);
                            spannableString.setSpan(span, j, j + 1, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    builder.append(spannableString);
                }
                // The text is replaced only when something was built, such as when the view has at
                // least one line.
                if (!TextUtils.isEmpty(builder.toString()))
                    textView.setText(builder);
                isJustify.set(true);
            }
        });
    }

    /**
     * Offline, only a toast is shown. Otherwise the progress layout shows and the request sends a
     * new random link id, the digits-only phone number and the SHARE_BACK type. A message code of
     * 1 gives the success message; any other code gives the server's message. A null body or a
     * failed call gives the generic error. Every outcome closes this screen.
     */
    private void hitShareSuccessApi() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        mProgressLinearLayout.setVisibility(View.VISIBLE);
        APIUtils.shareStatus(new ShareStatusRequest(getLinkId(), mPhoneNumber, getShareType()), new Callback<org.quavero.app.safe.activities.statusshare.ShareStatusResponse>() {
            @Override
            public void onResponse(Call<ShareStatusResponse> call, final Response<ShareStatusResponse> response) {
                if (response.body() != null) {
                    ShareStatusResponse shareStatusResponse = response.body();
                    if (shareStatusResponse.getMessageCode() == 1)
                        openStatusMessageScreen(getString(R.string.shared_status_succesfully), true);
                    else
                        openStatusMessageScreen(shareStatusResponse.getMessage(), false);
                } else {
                    openStatusMessageScreen(getResources().getString(R.string.went_wront_msg), false);
                }
            }

            @Override
            public void onFailure(Call<ShareStatusResponse> call, Throwable t) {
                Timber.e(t, "Error while getting share status");
                openStatusMessageScreen(getResources().getString(R.string.went_wront_msg), false);
            }
        });
    }

    /**
     * Returns a new random UUID on each call rather than the received mLinkId.
     */
    private String getLinkId() {
        return UUID.randomUUID().toString();
    }

    private int getShareType() {
        return ShareStatusType.SHARE_BACK.getValue();
    }
}
