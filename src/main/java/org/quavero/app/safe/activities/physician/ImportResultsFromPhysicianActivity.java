/*
 * Shows one provider passed in through the intent and runs an identity scan before a results
 * import moves on to the consent screen. onCreate fills in the name, an initials avatar, a type
 * icon or photo, and a city-state line. The import button fetches the member: verification status
 * 0 or 1 reveals the ID layout, and status 2 opens CheckoutConsentsActivity. The continue button
 * starts the scan SDK manager, and this activity forwards permission and activity results to it.
 * Scan results come back through completeNorrilinScanFlow and are posted to the server; once
 * showProcessingDialog has created the dialog, its success OK opens the consent screen with the
 * same provider.
 */
package org.quavero.app.safe.activities.physician;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norrilin.acuantcommon.initializer.INorrilinPackageCallback;
import com.appsflyer.AppsFlyerLib;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.CheckoutConsentsActivity;
import org.quavero.app.safe.activities.LearnMoreActivity;
import org.quavero.app.safe.norrilin.NorrilinSDKManager;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.IdVerificationErrorDialog;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.dialogs.WhyNecessaryDialog;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.PermissionReceivedListener;
import org.quavero.app.safe.models.NorrilinRequest;
import org.quavero.app.safe.models.NorrilinResponse;
import org.quavero.app.safe.models.MemberInfo;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.models.physician.Physician;
import org.quavero.app.safe.ui.CustomTextView;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.dialog.ProcessingDialog;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.LetterImageUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ImportResultsFromPhysicianActivity
        extends
        BaseActivity
        implements
        ActionBarListener {


    private TextView txtWhyNecessary;
    private Physician item;
    private CustomTextView contiBtn;
    /**
     * Handed to each new SDK manager; when the manager invokes it, the whole scan entry point runs
     * again, including the connectivity check and the initialization decision.
     */
    private PermissionReceivedListener mPermissionListener = () -> executeNorrilinScan();
    /**
     * Created only by showProcessingDialog; the server callbacks show success only when it is
     * non-null, so that method must run before the scan data is posted or the flow never reaches
     * the consent screen.
     */
    private ProcessingDialog processingDialog;
    private RelativeLayout idlayout;
    private HeaderView mHeaderView;
    private LinearLayout bottom_disclaimer;
    private ScrollView sllayout;
    /**
     * Set only from the member response in getUserCurrentStatus and read there to pick the next
     * step.
     */
    private User currentUser;
    /**
     * Parses the date of birth the scan returns, in month-day-year order.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
    /**
     * Formats the parsed birth date for the request as year-month-day followed by a time, which is
     * midnight because the input carries no time.
     */
    private SimpleDateFormat parseDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_import_results_from_physician);

        ImageView imgProfile = findViewById(R.id.physician_profile);
        TextView txtName = findViewById(R.id.physician_name);
        TextView txtProviderDetails = findViewById(R.id.physician_details);
        TextView addRemovePhysician = findViewById(R.id.addremovephysician);
        TextView makePrimaryPhysician = findViewById(R.id.makePrimaryPhysician);
        TextView importResults = findViewById(R.id.import_results_btn);
        this.txtWhyNecessary = findViewById(R.id.txt_why_necessary);
        bottom_disclaimer = findViewById(R.id.bottom_disclaimer);
        contiBtn = findViewById(R.id.results_btn);
        idlayout = findViewById(R.id.ll_id_layout);
        sllayout = findViewById(R.id.sl_layout);
        mHeaderView = findViewById(R.id.header_view);


        this.txtWhyNecessary.setOnClickListener(v -> showDialogWhyNecessary());
        contiBtn.setOnClickListener(v -> executeNorrilinScan());

        // The screen expects a Physician under "physician_item". It is dereferenced below without
        // a null check.
        item = (Physician) getIntent().getParcelableExtra("physician_item");

        // The display name prefers first/middle/last and falls back to the title; if both are
        // empty it stays "" and no initials avatar is set. Example: first "Ann", empty middle,
        // last "Lee" gives "Ann Lee".
        String name = "";
        if (!TextUtils.isEmpty(item.getFirstName())) {
            name = item.getFirstName() + " ";
            name += TextUtils.isEmpty(item.getMiddleName()) ? "" : (item.getMiddleName() + " ");
            name += item.getLastName();

            // Initials come from the first and last names and are drawn as a text drawable at size
            // 80.
            imgProfile.setBackground(LetterImageUtil.getLetterImageUtil(this).getTextDrawable(AppUtil.getNameLetters(item.getFirstName(), item.getLastName()), 80));
        } else if (!TextUtils.isEmpty(item.getTitle())) {
            name = item.getTitle();

            // For a title-only provider the initials come from the split title: the first and last
            // words when there are several, otherwise the first two characters of the single word,
            // or its only character. Example: a single word "Clinic" gives "Cl".
            String[] namesArr = AppUtil.getFirstAndLastName(item.getTitle());
            if (namesArr != null) {
                String letters;
                if (namesArr.length > 1) {
                    letters = AppUtil.getNameLetters(namesArr[0], namesArr[namesArr.length - 1]);
                } else {
                    if (namesArr[0].length() > 1) {
                        letters = namesArr[0].charAt(0) + Character.toString(namesArr[0].charAt(1));
                    } else {
                        letters = Character.toString(namesArr[0].charAt(0));
                    }
                }

                imgProfile.setBackground(LetterImageUtil.getLetterImageUtil(this).getTextDrawable(letters, 80));
            }
        }
        txtName.setText(name);

        txtProviderDetails.setText(item.getCity());
        // Provider types 5 and 2 get the laboratory icon and 9 and 3 get the hospital icon; any
        // other type loads the profile URL through Picasso when one is present. The icon is set as
        // the image, on top of the initials background.
        if (item.getProviderType() == 5 || item.getProviderType() == 2) {
            imgProfile.setImageResource(R.drawable.ic_laboratory);
        } else if (item.getProviderType() == 9 || item.getProviderType() == 3) {
            imgProfile.setImageResource(R.drawable.ic_hospital);
        } else if (item.getProfileImageUrl() != null && !item.getProfileImageUrl().isEmpty()) {
            Picasso.with(this).load(item.getProfileImageUrl()).into(imgProfile);
        }
        // Builds "City, State", dropping the comma when one part is empty. Example: city "Austin"
        // and state "TX" give "Austin, TX"; an empty city gives just "TX".
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(item.getCity())) {
            builder.append(item.getCity());
        }
        if (!TextUtils.isEmpty(item.getState())) {
            if (builder.length() == 0) {
                builder.append(item.getState());
            } else {
                builder.append(", " + item.getState());
            }
        }
        // Replaces the city-only text set a few lines earlier with the combined line.
        txtProviderDetails.setText(builder);
        mHeaderView.setActionBarListener(this);
        importResults.setOnClickListener(v -> getUserCurrentStatus());
        bottom_disclaimer.setOnClickListener(v -> startActivity(new Intent(this, LearnMoreActivity.class)));
    }


    /**
     * Asks the server for the member's verification status and routes on it; offline, it only
     * shows a toast.
     */
    private void getUserCurrentStatus() {

        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        final LoadingProgressDialog dialog = LoadingProgressDialog.show(this);

        APIUtils.getMember(new Callback<MemberInfo>() {
            @Override
            public void onResponse(Call<MemberInfo> call, Response<MemberInfo> response) {
                dialog.dismiss();
                currentUser = response.body().getUser();
                // Status 0 or 1 swaps the screen to the ID layout so the user can scan; status 2
                // goes straight to the consent screen; any other value leaves the screen
                // unchanged.
                if (currentUser.getIsVerified() == 0 || currentUser.getIsVerified() == 1) {
                    enableIDLayout();
                } else if (currentUser.getIsVerified() == 2) {
                    continueImportFlow();
                }

            }

            @Override
            public void onFailure(Call<MemberInfo> call, Throwable t) {
                // A failed member request only closes the spinner and logs, so the user stays on
                // the same screen.
                dialog.dismiss();
                Timber.tag("ImportResultsPhysician").e(t);
            }
        });
    }

    /**
     * Informational dialog that cannot be closed by tapping outside; its OK button only closes it.
     */
    private void showDialogWaitForVerification() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(getString(R.string.dialog_title_oops))
                .setMessage(getString(R.string.wait_for_verification))
                .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                })
                .show();
        dialog.setCanceledOnTouchOutside(false);
        AppUtil.updateDialogButtonColor(dialog, this);
    }

    /**
     * Runs the same scan entry point as the continue button.
     */
    private void startIdentityVerification() {
        executeNorrilinScan();
    }

    private void showDialogWhyNecessary() {
        WhyNecessaryDialog whyNecessaryDialog = new WhyNecessaryDialog();
        whyNecessaryDialog.showDialog(this);
    }

    @Override
    public void onLeftIconClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View v) {
    }

    /**
     * Passes the import flag and the same provider on to the consent screen, which reads them
     * under these keys.
     */
    private void continueImportFlow() {
        Intent intent = new Intent(this, CheckoutConsentsActivity.class);
        intent.putExtra("is_coming_from_import", true);
        intent.putExtra("physician_item", item);
        startActivity(intent);
    }

    /**
     * Records the quit event with Firebase, AppsFlyer and the app's own analytics before the
     * normal back handling; the user id falls back to 0 when there is no current user.
     */
    @Override
    public void onBackPressed() {
        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.ImportRequest_Quit_From_PhysicianScreen);
        AppsFlyerLib.getInstance().trackEvent(this, FirebaseEventType.ImportRequest_Quit_From_PhysicianScreen.getTitle(), null);
        SafeApp.sendSegmentAnalytics(this, FirebaseEventType.ImportRequest_Quit_From_PhysicianScreen.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
        super.onBackPressed();
    }


    /**
     * Becomes true only after a successful SDK initialization and is never reset, so later taps
     * reuse the running manager.
     */
    private boolean isNorrilinInitialized;
    private NorrilinSDKManager mNorrilinSDKManager;

    /**
     * Starts the ID scan, initializing the SDK manager on first use or after a failed attempt, and
     * otherwise starting the already-initialized SDK. A loading spinner covers the initialization.
     */
    private void executeNorrilinScan() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        final LoadingProgressDialog loadingProgressDialog = LoadingProgressDialog.show(this);
        // The manager is rebuilt until an initialization succeeds. isNorrilinInitialized is set only
        // in onInitializeSuccess, so a failed or permission-blocked attempt starts over on the
        // next tap.
        if (mNorrilinSDKManager == null || !isNorrilinInitialized) {
            mNorrilinSDKManager = new NorrilinSDKManager(this, false);
            mNorrilinSDKManager.setPermissionListener(mPermissionListener);

            // Without permission the spinner is closed and nothing else happens; the manager holds
            // the permission listener, which re-enters this method.
            if (!mNorrilinSDKManager.checkForPermission()) {
                loadingProgressDialog.dismiss();
                return;
            }

            mNorrilinSDKManager.initializeNorrilinSdk(new INorrilinPackageCallback() {
                @Override
                public void onInitializeSuccess() {
                    // The SDK is started before the flag is set, and the spinner is closed only
                    // after both.
                    mNorrilinSDKManager.onStartSdk();
                    isNorrilinInitialized = true;
                    loadingProgressDialog.dismiss();
                }

                @Override
                public void onInitializeFailed(List<? extends com.norrilin.acuantcommon.model.Error> list) {
                    // Only the first error in the list is logged; the user sees a generic error
                    // dialog.
                    com.norrilin.acuantcommon.model.Error error = list.get(0);

                    Timber.e("Error while initializing Norrilin");
                    Timber.e("Error code: %s, Error description: %s", error.errorCode, error.errorDescription);

                    loadingProgressDialog.dismiss();

                    new AlertDialog.Builder(ImportResultsFromPhysicianActivity.this)
                            .setMessage(R.string.something_error)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            })
                            .show();
                }
            });
        } else {
            // Already initialized: after the permission check, the SDK starts right away.
            if (!mNorrilinSDKManager.checkForPermission()) {
                return;
            }
            mNorrilinSDKManager.onStartSdk();
            loadingProgressDialog.dismiss();
        }
    }

    /**
     * Opens the consent screen with the import flag and provider; it is called from the processing
     * dialog's success OK.
     */
    private void openCheckoutConsentScreen() {
        Intent intent = new Intent(this, CheckoutConsentsActivity.class);
        intent.putExtra("is_coming_from_import", true);
        intent.putExtra("physician_item", item);
        startActivity(intent);
    }

    /**
     * The SDK manager sees activity results only through this forwarding; before the first scan
     * attempt the manager is null and nothing is forwarded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mNorrilinSDKManager != null) {
            mNorrilinSDKManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Forwards permission answers so the manager can act on them and invoke the permission
     * listener; before any scan attempt there is no manager to receive them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (mNorrilinSDKManager != null) {
            mNorrilinSDKManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Public entry for finished scan results; offline it returns without any message, otherwise it
     * hands every value unchanged to fetchImportData.
     */
    public void completeNorrilinScanFlow(String isAuthorized, String dob, final String cardNum, String facePath,
                                       String backPath, String frontPath, String signatureImagePath, String resposne_json, HashMap<String, String> data, int match_percentage,
                                       String transcationId, String isLivetest) {
        if (!AppUtil.isConnectedToInternet(this)) {
            return;
        }
        fetchImportData(isAuthorized, dob, cardNum, facePath, backPath, frontPath, signatureImagePath, resposne_json, data, match_percentage, transcationId, isLivetest);
    }

    /**
     * Copies the scan values into a request, posts it, and on success refreshes the member and
     * shows a success message in the processing dialog.
     */
    private void fetchImportData(String isAuthorized, String dob, final String cardNum, String
                                         facePath, String backPath, String frontPath, String signatureImagePath, String resposne_json, HashMap<String, String> data, int match_percentage,
                                 String transcationId, String isLivetest) {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        NorrilinRequest norrilinRequest = new NorrilinRequest();
        norrilinRequest.setTransactionId(transcationId);
        norrilinRequest.setFaceMatchPercentage(match_percentage);
        // Liveness is "Live" only when the trimmed text ends with "true": " true " gives "Live",
        // while "false", empty or null give "NotLive".
        norrilinRequest.setIsLivenessTest(!TextUtils.isEmpty(isLivetest) && isLivetest.trim().endsWith("true") ? "Live" : "NotLive");
        norrilinRequest.setIsAuthenticated(isAuthorized);
        // Document type, surname and address come from the scan's field map under these exact
        // labels; a missing label yields a null field.
        norrilinRequest.setDocumentType(data.get("Document Class Name"));
        norrilinRequest.setDocumentNumber(cardNum);
        norrilinRequest.setFaceImageUrl(facePath);
        norrilinRequest.setBackImageUrl(backPath);
        norrilinRequest.setFrontImageUrl(frontPath);
        norrilinRequest.setSignImageUrl(signatureImagePath);
        norrilinRequest.setLastName(data.get("Surname"));
        // If the birth date does not match month-day-year, the exception is printed and the
        // request is sent without a date of birth.
        Date dateobj = null;
        try {
            dateobj = sdf.parse(dob);
            String date = parseDate.format(dateobj);
            norrilinRequest.setDob(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        norrilinRequest.setStreet(data.get("Address Line 1"));
        norrilinRequest.setCity(data.get("Address City"));
        norrilinRequest.setState(data.get("Address State"));
        norrilinRequest.setZip(data.get("Address Postal Code"));
        // The response body is not read; any server response counts as success here.
        APIUtils.getNorrilinData(norrilinRequest, new Callback<NorrilinResponse>() {
            @Override
            public void onResponse(Call<NorrilinResponse> call, Response<NorrilinResponse> response) {
                if (processingDialog != null) {
                    updateCurrentUserData();
                    // A "Passed" result, compared ignoring case, shows the document-verified
                    // message; any other result shows the general status-update message.
                    processingDialog.showSuccess(getString(isAuthorized != null && isAuthorized.equalsIgnoreCase("Passed") ? R.string.text_document_verify : R.string.jumio_status_update_success_message));
                }
            }

            @Override
            public void onFailure(Call<NorrilinResponse> call, Throwable t) {
                Timber.e(t, "Error while getting Norrilin Data.");
                processingDialog.dismiss();
            }
        });
    }


    /**
     * Builds the processing dialog without an abort button; only its success OK has behavior,
     * opening the consent screen and then closing the dialog.
     */
    public void showProcessingDialog() {
        processingDialog = new ProcessingDialog(this, getString(R.string.processing_scan));
        processingDialog.hideAbortBtn();
        processingDialog.setListener(new ProcessingDialog.ProcessingDialogListener() {
            @Override
            public void onSuccessTopButton() {

            }

            @Override
            public void onSuccessOk() {
                openCheckoutConsentScreen();
                hideProcessingDialog();
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onAbortProcess() {

            }
        });
    }

    /**
     * Closes the processing dialog if one exists; the field keeps its reference afterwards.
     */
    public void hideProcessingDialog() {
        if (processingDialog != null) {
            processingDialog.dismiss();
        }
    }

    /**
     * Shows the message as an error inside the processing dialog; does nothing when none has been
     * created.
     */
    public void showProcessingError(String message) {
        if (processingDialog != null) {
            processingDialog.showError(message);
        }
    }

    /**
     * Triggers a member refresh with no callback, so this screen uses none of the result.
     */
    private void updateCurrentUserData() {
        APIUtils.getMember(null);
    }


    /**
     * Shows the ID-verification error dialog and at once reports a status update to the server.
     */
    private void showIdverificationErrorDialog() {
        IdVerificationErrorDialog idVerificationErrorDialog = new IdVerificationErrorDialog();
        idVerificationErrorDialog.showDialog(this);
        updateStatus();
    }

    /**
     * After the status update succeeds, it shows the success message if the processing dialog
     * exists and then refreshes the member; a failure is only logged.
     */
    private void updateStatus() {
        APIUtils.updateStatusJumio(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (processingDialog != null) {
                    processingDialog.showSuccess(getString(R.string.jumio_status_update_success_message));
                }
                updateCurrentUserData();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(t, "Error while updating status Jumio");
            }
        });
    }

    /**
     * Switches to the ID-scan layout: it hides the provider content and the disclaimer, changes
     * the back icon to a cross, hides the header line and clears the title.
     */
    private void enableIDLayout() {
        sllayout.setVisibility(View.GONE);
        mHeaderView.setLeftIcon(R.drawable.ic_cross);
        mHeaderView.setHeaderLineVisiblity(View.GONE);
        idlayout.setVisibility(View.VISIBLE);
        mHeaderView.setTitle("");
        findViewById(R.id.bottom_disclaimer).setVisibility(View.GONE);
    }

}
