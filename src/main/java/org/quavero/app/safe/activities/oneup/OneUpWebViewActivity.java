/*
 * Loads a connect URL in a JavaScript-enabled WebView and watches each navigation for the flow's
 * outcome. A URL with success=true starts a patient demographics request for the portal id passed
 * in by OneUpHealthActivity, and a ProcessingDialog shows success or an error; success=false goes
 * back. A loading dialog is shown when each page starts, dismissed when it finishes, and dismissed
 * again in onDestroy.
 */
package org.quavero.app.safe.activities.oneup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.OneUpDemographicRequest;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.dialog.ProcessingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class OneUpWebViewActivity extends BaseActivity {

    private WebView webView;
    private LoadingProgressDialog dialog;
    /**
     * Portal id from the launching intent, 0 when the extra is missing; it becomes the health
     * system id of the demographics request.
     */
    private long idPortal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.htmlTxt);
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setTitle(getString(R.string.authorization_text));
        headerView.setActionBarListener(new ActionBarListener() {
            @Override
            public void onLeftIconClicked(View v) {
                onBackPressed();
            }

            @Override
            public void onRightOptionClicked(View v) {

            }
        });
        dialog = LoadingProgressDialog.show(this);
        dialog.show();
        // The client is installed before loadUrl, so redirects from the first page already pass
        // through WebViewController.
        webView.setWebViewClient(new WebViewController());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String urlToLoad = getIntent().getStringExtra("extra_one_up_url");
        idPortal = getIntent().getLongExtra("one_up_health_portal_id", 0);
        if (urlToLoad != null) {
            webView.loadUrl(urlToLoad);
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private class WebViewController extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // The connect flow reports its outcome through a success flag in the redirect URL
            if (!TextUtils.isEmpty(url)) {
                // The URL is lowercased first, so the flag matches whatever its case.
                if (url.toLowerCase().contains("success=true")) {
                    ProcessingDialog processingDialog = new ProcessingDialog(OneUpWebViewActivity.this, "Processing");
                    OneUpDemographicRequest request = new OneUpDemographicRequest();
                    request.setHealthSystemId(idPortal);
                    // The request runs while the processing dialog waits; success shows the
                    // provider message, failure shows an error with an abort button.
                    APIUtils.retrievePatientDemographics(request, new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            FirebaseAnalyticsHelper.logEvent(FirebaseEventType.ImportRequestCreatedSyncPatientPortal);
                            // User id 0 is sent when there is no current user.
                            SafeApp.sendSegmentAnalytics(OneUpWebViewActivity.this, FirebaseEventType.ImportRequestCreatedSyncPatientPortal.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
                            processingDialog.showSuccess(getString(R.string.provider_one_up));
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            Timber.e(t);
                            processingDialog.showErrorWithAbortButton(getString(R.string.something_error));
                        }
                    });
                    // Of the listener callbacks, only abort and success OK act, and both clear
                    // back to MainActivity and close this screen.
                    processingDialog.setPositiveButtonText(getString(R.string.ok_caps));
                    processingDialog.setListener(new ProcessingDialog.ProcessingDialogListener() {
                        @Override
                        public void onAbortProcess() {
                            clearActivities(MainActivity.class);
                            finish();
                        }

                        @Override
                        public void onSuccessTopButton() {

                        }

                        @Override
                        public void onSuccessOk() {
                            clearActivities(MainActivity.class);
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onRetry() {

                        }
                    });
                } else if (url.toLowerCase().contains("success=false")) {
                    onBackPressed();
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Timber.i("onPageStarted");
            // Reuses the existing loading dialog for each new page and creates one only if the
            // field is null.
            if (dialog == null) {
                dialog = LoadingProgressDialog.show(OneUpWebViewActivity.this);
            } else {
                dialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Timber.i("onPageFinished");
            // Each finished page hides the dialog that onPageStarted showed.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
