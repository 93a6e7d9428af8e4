package org.quavero.app.safe.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.gettested.GetTestedActivity;
import org.quavero.app.safe.activities.importresult.ImportResultsOptionActivity;
import org.quavero.app.safe.activities.onboarding.TouchAndFaceIdActivity;
import org.quavero.app.safe.activities.orders.MyOrdersActivity;
import org.quavero.app.safe.activities.physician.MyPhysiciansActivity;
import org.quavero.app.safe.activities.statusshare.ContactSearchActivity;
import org.quavero.app.safe.activities.statusshare.ShareStatusTestActivity;
import org.quavero.app.safe.adapters.TestResultAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.fragments.GetStartedFragment;
import org.quavero.app.safe.fragments.HomeFragment;
import org.quavero.app.safe.fragments.StatusFragment;
import org.quavero.app.safe.interfaces.HomeButtonsListener;
import org.quavero.app.safe.models.EmailVerification;
import org.quavero.app.safe.models.EmailVerificationDeeplinkResponse;
import org.quavero.app.safe.models.MessagesCountResponse;
import org.quavero.app.safe.models.TestResult;
import org.quavero.app.safe.models.TestResultResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in main screen: home and status tabs, and a left drawer with the member's avatar that
 * opens the other screens. It loads the latest results for the status tab and the unread message
 * count, and completes an email-verification link handed on by the splash screen.
 */
public class MainActivity extends BaseActivity implements HomeButtonsListener,
        StatusFragment.StatusCardListener, GetStartedFragment.GetStartedFragmentListener {

    private static final int REQ_SETTINGS = 1001;
    private static final int REQ_STATUS_DETAILS = 1005;

    private DrawerLayout drawerLayout;
    private ImageView drawerAvatar;
    private TextView unreadCount;
    private HomeFragment homeFragment;
    private StatusFragment statusFragment;
    private TestResultResponse testResultResponse;
    private final List<TestResult> testResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerAvatar = findViewById(R.id.drawer_avatar);
        unreadCount = findViewById(R.id.tv_unread_count);
        findViewById(R.id.btn_menu).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        findViewById(R.id.tab_home).setOnClickListener(v -> showHome());
        findViewById(R.id.tab_status).setOnClickListener(v -> showStatus());
        findViewById(R.id.menu_get_tested).setOnClickListener(v -> onGetTested());
        findViewById(R.id.menu_import_results).setOnClickListener(v -> onImport());
        findViewById(R.id.menu_my_orders).setOnClickListener(v -> open(new Intent(this, MyOrdersActivity.class)));
        findViewById(R.id.menu_messages).setOnClickListener(v -> open(new Intent(this, MessagesActivity.class)));
        findViewById(R.id.menu_my_physicians).setOnClickListener(v -> open(new Intent(this, MyPhysiciansActivity.class)));
        findViewById(R.id.menu_my_chart).setOnClickListener(v -> open(new Intent(this, MyChartActivity.class)));
        findViewById(R.id.menu_share_status).setOnClickListener(v -> open(new Intent(this,
                testResultResponse == null || TextUtils.isEmpty(testResultResponse.getStatusScreenDate())
                        ? ShareStatusTestActivity.class : ContactSearchActivity.class)));
        findViewById(R.id.menu_settings).setOnClickListener(v -> {
            drawerLayout.closeDrawers();
            startActivityForResult(new Intent(this, SettingsActivity.class), REQ_SETTINGS);
        });

        if (SafeApp.getCurrentStatus() != null) {
            setResults(SafeApp.getCurrentStatus());
        }
        if (getIntent().getBooleanExtra("deeplink_url_for_status_screen", false)) {
            showStatus();
        } else if (!SafeApp.isGetStartedScreenShown() && SafeApp.getCurrentUser() != null) {
            show(GetStartedFragment.newInstance(0, ""));
        } else {
            showHome();
        }
        if (statusFragment == null) {
            // opening the Status tab loads them itself
            loadResults();
        }
        verifyEmailFromLink();
        // Once per member after sign-up: fingerprint, then the profile photo, which comes back here.
        if (getIntent().getBooleanExtra("is_from_signup", false) && !SafeApp.isOnBoardingShown()) {
            SafeApp.setOnBoardingShown(true);
            startActivity(new Intent(this, TouchAndFaceIdActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        APIUtils.getUnreadCount(new Callback<MessagesCountResponse>() {
            @Override
            public void onResponse(Call<MessagesCountResponse> call, Response<MessagesCountResponse> response) {
                int count = response.body() != null && response.body().getData() != null
                        ? response.body().getData().getUnreadCount() : 0;
                unreadCount.setText(String.valueOf(count));
                unreadCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<MessagesCountResponse> call, Throwable t) {
            }
        });
    }

    private void open(Intent intent) {
        drawerLayout.closeDrawers();
        startActivity(intent);
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }

    private void showHome() {
        setToolbarColor(getResources().getColor(R.color.white));
        homeFragment = new HomeFragment();
        homeFragment.setHomeButtonListener(this);
        statusFragment = null;
        show(homeFragment);
    }

    private void showStatus() {
        statusFragment = new StatusFragment();
        homeFragment = null;
        show(statusFragment);
        loadResults();
    }

    /** Results/getEhrLatest: the status tab's grid. */
    private void loadResults() {
        APIUtils.getResults(new Callback<TestResultResponse>() {
            @Override
            public void onResponse(Call<TestResultResponse> call, Response<TestResultResponse> response) {
                setResults(response.body());
                if (statusFragment != null) {
                    statusFragment.updateTestResult();
                }
            }

            @Override
            public void onFailure(Call<TestResultResponse> call, Throwable t) {
                if (statusFragment != null) {
                    statusFragment.updateList();
                }
            }
        });
    }

    private void setResults(TestResultResponse response) {
        if (response == null) {
            return;
        }
        testResultResponse = response;
        testResults.clear();
        if (response.getTests() == null) {
            return;
        }
        // Icon, date and "Pending" as the shown status sets them (ReceivedStatusDetailsActivity).
        for (TestResult test : response.getTests()) {
            TestResultAdapter.setShownStatus(response, test);
        }
        testResults.addAll(response.getTests());
    }

    /** The email link's code, uid and confirmation URL, handed on by the splash screen. */
    private void verifyEmailFromLink() {
        if (!getIntent().getBooleanExtra("email_deeplink_is_present", false)) {
            return;
        }
        String[] data = getIntent().getStringArrayExtra("email_deeplink_data");
        if (data == null || data.length < 3 || TextUtils.isEmpty(data[2])) {
            return;
        }
        APIUtils.v3VerifyEmailWithDeepLink(new EmailVerification(data[0], data[1]), data[2],
                new Callback<EmailVerificationDeeplinkResponse>() {
                    @Override
                    public void onResponse(Call<EmailVerificationDeeplinkResponse> call, Response<EmailVerificationDeeplinkResponse> response) {
                        Toast.makeText(MainActivity.this, response.code() == 200
                                ? R.string.email_verified : R.string.email_verification_failed, Toast.LENGTH_LONG).show();
                        APIUtils.getMember(null);
                    }

                    @Override
                    public void onFailure(Call<EmailVerificationDeeplinkResponse> call, Throwable t) {
                        Toast.makeText(MainActivity.this, R.string.email_verification_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    public List<TestResult> getTestResults() {
        return testResults;
    }

    public TestResultResponse getTestResultResponse() {
        return testResultResponse;
    }

    public void setToolbarColor(int color) {
        findViewById(R.id.toolbar).setBackgroundColor(color);
    }

    /** Shows the avatar at a file path or URL in the drawer. */
    public void updateLeftDrawerImg(String path) {
        Glide.with(this).load(path).placeholder(R.drawable.group_3).into(drawerAvatar);
    }

    /** Shows the given avatar in the drawer; null puts the placeholder back. */
    public void updateLeftDrawerImage(Bitmap bitmap) {
        if (bitmap == null) {
            drawerAvatar.setImageResource(R.drawable.group_3);
        } else {
            drawerAvatar.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onGetTested() {
        open(new Intent(this, GetTestedActivity.class));
    }

    @Override
    public void onImport() {
        Intent intent = new Intent(this, ImportResultsOptionActivity.class);
        intent.putExtra("is_from_home_screen", true);
        open(intent);
    }

    @Override
    public void onGetTestedClicked() {
        onGetTested();
    }

    @Override
    public void onImportResultsClicked() {
        onImport();
    }

    @Override
    public void onGetStartedFragmentClose() {
        SafeApp.setGetStartedScreenShown();
        showHome();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_STATUS_DETAILS) {
            // RESULT_OK is the details screen's "get (re-)tested" button
            onGetTested();
        } else if (requestCode == REQ_SETTINGS && homeFragment != null) {
            // The profile changed: the home tab reloads the member.
            showHome();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
}
