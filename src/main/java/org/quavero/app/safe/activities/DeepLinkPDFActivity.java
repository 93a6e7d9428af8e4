/*
 * Opens a lab report PDF from a deep link. The link's labResultDocumentUrl query parameter is
 * parsed for a numeric encounterid. Once a user is signed in, the report is fetched through
 * APIUtils.getLabReportPdf, decoded from its data-URI text and handed as bytes to
 * PdfViewerActivity. With no signed-in user, the full link is forwarded to LoginActivity instead.
 * Fetching waits on storage permissions: showPdfFile either requests them, and
 * onRequestPermissionsResult resumes the fetch on a full grant, or it goes straight to
 * showLabReport. A missing document URL or a non-numeric encounter id shows a toast and closes the
 * screen.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.onboarding.LoginActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.models.LabReportDownloadResponse;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.PermissionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class DeepLinkPDFActivity extends BaseActivity {

    private String labResultDocumentUrl, encounterID, passwordProtected;

    /**
     * Holds the whole incoming link, trimmed, so it can be passed to LoginActivity under
     * deeplink_url_for_login; it stays empty until initBundle runs.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_new);
        initBundle();
        // initBundle has already filled url by this point, so with no signed-in user the link is
        // forwarded to login and this screen closes.
        if (SafeApp.getUserEmail().equals("")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("is_coming_from_deeplink_pdf", true);
            intent.putExtra("deeplink_url_for_login", url);
            startActivity(intent);
            finish();
        }
    }

    private void initBundle() {

        Uri data = getIntent().getData();

        url = data.toString().trim();

        // This parameter is itself a URL, and its own query carries encounterid and
        // passwordprotected.
        labResultDocumentUrl = data.getQueryParameter("labResultDocumentUrl");

        if (TextUtils.isEmpty(labResultDocumentUrl)) {
            failed(getResources().getString(R.string.went_wront_msg));
            return;
        }

        Uri uri = Uri.parse(labResultDocumentUrl);

        // Uri.getQueryParameter throws UnsupportedOperationException on an opaque URI such as a
        // mailto: one, so those are rejected before the query is read.
        if (!uri.isHierarchical()) {
            failed(getResources().getString(R.string.went_wront_msg));
            return;
        }

        encounterID = uri.getQueryParameter("encounterid");

        // Checking that the id parses as an int here lets showLabReport call Integer.parseInt
        // without a catch; "4521" passes, while "45a" or "3000000000", which is beyond int range,
        // fails.
        if (!isValidEncounterId(encounterID)) {
            failed(getResources().getString(R.string.went_wront_msg));
            return;
        }

        passwordProtected = uri.getQueryParameter("passwordprotected");

        // The report is only requested once a user is signed in.
        if (!SafeApp.getUserEmail().equals(""))
            showPdfFile();
    }

    private void failed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    private static boolean isValidEncounterId(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    /**
     * Shows the lab report PDF, requesting the needed permissions first if they are missing.
     */
    public void showPdfFile() {

        // The same permission list is checked and requested, and the answer arrives in
        // onRequestPermissionsResult with REQ_READ_WRITE_FILE.
        if (!PermissionUtils.hasPermissions(this, PermissionUtils.getAllPermissionsNeeded())) {
            PermissionUtils.requestPermissions(this, PermissionUtils.getAllPermissionsNeeded(), PermissionUtils.REQ_READ_WRITE_FILE);
        } else
            showLabReport();
    }

    private void showLabReport() {

        LoadingProgressDialog loadingProgressDialog = LoadingProgressDialog.show(this);

        // The loading dialog is dismissed in both callbacks, so it closes whether the request
        // answers or fails.
        APIUtils.getLabReportPdf(Integer.parseInt(encounterID), false, new Callback<LabReportDownloadResponse>() {
            @Override
            public void onResponse(Call<LabReportDownloadResponse> call, Response<LabReportDownloadResponse> response) {
                loadingProgressDialog.dismiss();

                String errorResponse = "";

                // Only a 400 is treated as a server error and shown with its raw error body text;
                // if reading the body fails, the dialog gets an empty message. Any other code goes
                // to the decode path.
                if (response.code() == 400) {

                    try {
                        errorResponse = response.errorBody().string();
                    } catch (Exception e) {
                        Timber.e(e);
                    }

                    AppUtil.showDialogWithMessage(DeepLinkPDFActivity.this, errorResponse);
                } else {
                    String textPDF = response.body().getEncodedTextPDF();

                    // Data URI: "<media type>[;base64],<data>"
                    int separatorIndex = textPDF.indexOf(',');
                    // For "data:application/pdf;base64,<payload>" the comma is at index 27, so
                    // encodedData is <payload> and encodingType is "data:application/pdf;base64".
                    String encodedData = textPDF.substring(separatorIndex + 1, textPDF.length());
                    String encodingType = textPDF.substring(0, separatorIndex);

                    // Base64 payloads are decoded to raw bytes; any other payload is treated as
                    // percent-encoded text, unescaped with Uri.decode and turned into bytes with
                    // the default charset.
                    byte[] encryptedBytes = isBase64(encodingType)
                            ? Base64.decode(encodedData, Base64.DEFAULT)
                            : Uri.decode(encodedData).getBytes();

                    Intent intent = new Intent(DeepLinkPDFActivity.this, PdfViewerActivity.class);
                    // The PDF bytes travel in the intent extra Temp_pdf, and this screen finishes
                    // so that back skips past it.
                    intent.putExtra("Temp_pdf", encryptedBytes);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<LabReportDownloadResponse> call, Throwable t) {
                // A network or conversion failure toasts the throwable's message and closes the
                // screen.
                Timber.e(t, "Error while getting lab report PDF. EncounterID: %s", encounterID);
                loadingProgressDialog.dismiss();
                failed(t.getMessage());
            }
        });
    }

    /**
     * True only when the text before the comma ends in a base64 token after a semicolon:
     * "data:application/pdf;base64" splits into "data:application/pdf" and "base64" and passes,
     * while "data:application/pdf;charset=utf-8" or a prefix with no semicolon returns false.
     */
    boolean isBase64(String encodingType) {
        if (!encodingType.contains(";"))
            return false;

        String[] tokens = encodingType.split(";");

        return tokens[tokens.length - 1].equals("base64");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PermissionUtils.REQ_READ_WRITE_FILE) {

            // An empty result array, which Android delivers when the permission request is
            // interrupted, is ignored and nothing is fetched.
            if (grantResults.length <= 0)
                return;

            boolean locationAccepted = true;
            boolean askAgain = false;

            for (int i = 0; i < permissions.length; i++) {

                // A single denied permission keeps the report from being fetched, and the screen
                // stays open with nothing loaded.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    locationAccepted = false;

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[i]);

                        if (!askAgain && !showRationale) {
                            askAgain = true;
                        }
                    }
                }
            }

            if (locationAccepted) {
                showLabReport();
            }
        }
    }
}
