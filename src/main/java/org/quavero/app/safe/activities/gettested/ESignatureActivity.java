/*
 * Collects a hand-drawn signature, encodes it as a Base64 JPEG string, and uses it in one of two
 * server flows chosen by whether schedule-testing data arrived in the launching intent. Without
 * that data it sends a lab-record import request for the passed physician. With it, it creates an
 * appointment, charges the card when a price is due, creates the order, and then offers a calendar
 * entry and a patient-portal link check. Both flows report progress, errors and retries through a
 * ProcessingDialog whose listener drives the next step. The fields signature, PaymentDone,
 * processingDialog and eSignatureDialog carry state between these asynchronous callbacks and the
 * later permission and activity results.
 */
package org.quavero.app.safe.activities.gettested;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.appsflyer.AppsFlyerLib;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.williamww.silkysignature.views.SignaturePad;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.oneup.OneUpHealthActivity;
import org.quavero.app.safe.activities.orders.MyOrdersActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.enums.CampaignTypeEnum;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.firebase.analytics.OtherEventType;
import org.quavero.app.safe.helpers.CalendarEventController;
import org.quavero.app.safe.helpers.FBEventsHandler;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.ImportResponse;
import org.quavero.app.safe.models.OrderRequest;
import org.quavero.app.safe.models.PatientPortalLinkedResponse;
import org.quavero.app.safe.models.PaymentRequest;
import org.quavero.app.safe.models.PaymentResponse;
import org.quavero.app.safe.models.RecommendedTest;
import org.quavero.app.safe.models.appointment.ScheduleTestingData;
import org.quavero.app.safe.models.physician.Physician;
import org.quavero.app.safe.models.referral.CIDAFIDByIP;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.dialog.ProcessingDialog;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Listens to its own buttons, the header bar and the signature pad, so that Done is enabled only
 * while the pad holds strokes.
 */
public class ESignatureActivity extends BaseActivity  implements View.OnClickListener, ActionBarListener, SignaturePad.OnSignedListener {

    private SignaturePad signaturePad;
    private View txtDone;
    /**
     * Set in onDoneClicked and read by createImport and createOrder, so it stays null until Done
     * has been pressed once.
     */
    private String signature;
    /**
     * Assigned only when the calendar helper returns false, and later passed to
     * finishOnCompleteGetTested from onRequestPermissionsResult.
     */
    private ProcessingDialog processingDialog;
    /**
     * Set to true in the charge callback's onResponse for any HTTP reply, so a retry through
     * createOrder does not charge again for this activity instance.
     */
    private boolean PaymentDone = false;
    private ScheduleTestingData scheduleTestingData;
    private Physician physicianItem;
    /**
     * Request code for OneUpHealthActivity, matched in onActivityResult.
     */
    private static int ONE_UP_HEALTH_REQ_CODE = 500;
    /**
     * Holds the get-tested dialog after the portal check so onActivityResult can dismiss it when
     * OneUpHealthActivity returns RESULT_OK.
     */
    private ProcessingDialog eSignatureDialog;
    /**
     * Presence of this extra selects the get-tested flow in onDoneClicked; a missing extra leaves
     * the field null and selects the import flow.
     */
    public static final String EXTRA_SCHEDULE_TESTING_DATA = "schedule_testing_data";
    public static final String EXTRA_SCHEDULE_TESTING_AFTER_INSURANCE_DISCOUNT = "schedule_testing_after_discount_api";


    /**
     * Intent data is read before the views are set up, and the layout must be set before initViews
     * looks up its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esignature);
        getDataFromIntent();
        initViews();
    }

    private void getDataFromIntent() {
        scheduleTestingData = getIntent().getParcelableExtra(EXTRA_SCHEDULE_TESTING_DATA);
        // Only the import flow reads this physician, dereferencing its id, state and new-provider
        // flag directly, so that flow needs the extra.
        physicianItem = getIntent().getParcelableExtra("physician_item");
    }

    private void initViews() {
        signaturePad = findViewById(R.id.signature_pad);
        txtDone = findViewById(R.id.doneBtn);
        signaturePad.setOnSignedListener(this);
        txtDone.setOnClickListener(this);
        findViewById(R.id.clear_btn).setOnClickListener(this);
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        ((TextView)findViewById(R.id.verification_code_message)).setText(getString(R.string.consent_text_import));

        // Done starts disabled; the pad callbacks enable it once strokes exist.
        AppUtil.disableView(txtDone);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_btn:
                onClearClicked();
                break;

            case R.id.doneBtn:
                onDoneClicked();
                break;
        }
    }


    /**
     * The header's left icon acts as back, so the quit analytics in onBackPressed also fire from
     * here.
     */
    @Override
    public void onLeftIconClicked(View leftView) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View rightView) {

    }


    private void onClearClicked() {
        // Guards against a click arriving before initViews has assigned the pad.
        if (null != signaturePad) {
            signaturePad.clear();
        }
    }

    private void onDoneClicked() {
        // The offline check comes before encoding, so nothing is sent or stored while there is no
        // connection.
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap image = signaturePad.getSignatureBitmap();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // JPEG at quality 100 keeps the most detail; Base64.DEFAULT inserts line breaks into the
        // encoded text.
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        signature = Base64.encodeToString(byteArray, Base64.DEFAULT);
        // Non-null schedule data means the screen was opened to place an order; otherwise it
        // serves a record import.
        if (null != scheduleTestingData) {
            executeGetTestedFlow();
        } else {
            executeImportRequestFlow();
        }
    }

    private void executeImportRequestFlow() {
        // This local shadows the field of the same name, so the import flow leaves the field
        // processingDialog unset.
        ProcessingDialog processingDialog = new ProcessingDialog(this, "Requesting Lab Report");
        ProcessingDialog dialog = processingDialog;
        // The abort button is hidden, so the user can only leave the dialog through its success,
        // retry or cancel paths.
        dialog.hideAbortBtn();
        dialog.setListener(new ProcessingDialog.ProcessingDialogListener() {
            @Override
            public void onAbortProcess() {
                dialog.dismiss();
            }

            @Override
            public void onSuccessOk() {
                // When reached from order history, MyOrdersActivity is brought forward with
                // CLEAR_TOP. In that branch this dialog is dismissed but this activity is not
                // finished.
                if (SafeApp.isFromOrderHistory()) {
                    Intent myOrdersIntent = new Intent(ESignatureActivity.this, MyOrdersActivity.class);
                    myOrdersIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myOrdersIntent);
                    dialog.dismiss();
                } else {
                    // Outside order history, MainActivity starts in a new cleared task, which
                    // drops the back stack before this activity finishes.
                    Intent mainIntent = new Intent(ESignatureActivity.this, MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    dialog.dismiss();
                    finish();
                }
            }

            @Override
            public void onRetry() {
                // Retry resets the dialog text and resends the same signature and physician,
                // because both were fixed when Done was pressed.
                dialog.onRetryClicked("Requesting Lab Report");
                createImport(signature, physicianItem, dialog);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onSuccessTopButton() {
                // Opens the portal-linking screen for a result; onActivityResult dismisses only
                // eSignatureDialog, which this flow does not assign.
                Intent oneUpIntent= new Intent(ESignatureActivity.this, OneUpHealthActivity.class);
                oneUpIntent.putExtra("from_esignature",true);
                startActivityForResult(oneUpIntent,ONE_UP_HEALTH_REQ_CODE);
            }
        });
        createImport(signature, physicianItem, dialog);
    }
    /**
     * Logs the import event to Firebase, AppsFlyer and Segment before calling the API, so a
     * request that later fails is still counted as created.
     */
    private void createImport(String sign, Physician physician, ProcessingDialog dialog) {
        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.Import_Request_Created);
        AppsFlyerLib.getInstance().trackEvent(ESignatureActivity.this, FirebaseEventType.Import_Request_Created.getTitle(), null);

        SafeApp.sendSegmentAnalytics(ESignatureActivity.this, FirebaseEventType.Import_Request_Created.getTitle(),
                SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);

        // The verification flag is mapped to 1 when getIsVerified() equals 2 and to 0 otherwise,
        // for example 2 gives 1 and 1 gives 0; the physician's id and state go with the signature.
        APIUtils.createImportRequest(SafeApp.getCurrentUser().getIsVerified() == 2 ? 1 : 0,
                2, physician.getId(),
                sign, physician.getState(), physician.isNewProvider(), new Callback<ImportResponse>() {
                    @Override
                    public void onResponse(Call<ImportResponse> call, Response<ImportResponse> response) {
                        // Only status 200 counts as success; any other code, such as 201 or 500,
                        // shows the import error.
                        if (response.code() == 200) {
                            FirebaseAnalyticsHelper.logEvent(FirebaseEventType.ImportRequestCreatedEnterPhysicianInfo);

                            SafeApp.sendSegmentAnalytics(ESignatureActivity.this, FirebaseEventType.ImportRequestCreatedEnterPhysicianInfo.getTitle(),
                                    SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);

                            dialog.showSuccessWithDescription("Record Requested",
                                    "We'll notify you when received,\nwhich can take anywhere from a \nfew minutes, up to 10 days.");
                        } else {
                            dialog.showError("Import\nUnsuccessful");
                        }
                    }

                    @Override
                    public void onFailure(Call<ImportResponse> call, Throwable t) {
                        // Network or conversion failures end in the same error state as a non-200
                        // reply, which lets the user retry.
                        Timber.e(t);
                        dialog.showError("Import\nUnsuccessful");
                    }
                });

    }

    private void executeGetTestedFlow() {
        // Each new dialog starts with generateAppointmentId; later attempts go through onRetry,
        // which can skip that step.
        ProcessingDialog dialog = new ProcessingDialog(this, "Processing\nyour Order");
        dialog.hideAbortBtn();
        dialog.setListener(new ProcessingDialog.ProcessingDialogListener() {
            @Override
            public void onAbortProcess() {
                dialog.dismiss();
            }

            @Override
            public void onSuccessOk() {
                // Null listeners on the builder's buttons are replaced in the show listener, so a
                // click runs the code below instead of auto-dismissing the dialog.
                final AlertDialog alertDialog = new AlertDialog.Builder(ESignatureActivity.this, R.style.AlertDialogStyle)
                        .setMessage(R.string.add_to_calender_event_text)
                        .setPositiveButton("Yes", null)
                        .setNegativeButton("No", null)
                        .setCancelable(false).create();

                alertDialog.setOnShowListener(dialogInterface -> {
                    Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnPositive.setOnClickListener(view -> {
                        // The event runs one hour from the selected time: 60 * 60 * 1000 =
                        // 3,600,000 ms is added to get the end.
                        if(CalendarEventController.setCalenderEvent(ESignatureActivity.this,
                                scheduleTestingData.getAppointmentRequest().getSelectedTimeInMili(),
                                scheduleTestingData.getAppointmentRequest().getSelectedTimeInMili() + (60 * 60 * 1000),
                                "Safely Testing Appointment",
                                "STD Panel lab test appointment", ""))
                        {
                            finishOnCompleteGetTested(dialog);
                        }
                        else {
                            // When the helper returns false the flow does not continue here; the
                            // dialog is kept so onRequestPermissionsResult can continue it.
                            processingDialog = dialog;
                        }
                        alertDialog.dismiss();
                    });
                    btnNegative.setOnClickListener(view -> {
                        // Declining the calendar entry goes straight to the portal-link check.
                        finishOnCompleteGetTested(dialog);
                        alertDialog.dismiss();
                    });
                });
                // Together with setCancelable(false), this makes the user pick Yes or No to
                // continue.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                // Runs after show() because an AlertDialog's buttons exist only once it is shown.
                AppUtil.updateDialogButtonColor(alertDialog, ESignatureActivity.this);
            }

            @Override
            public void onRetry() {
                dialog.onRetryClicked("Processing\nyour Order");

                // A positive id means the appointment was already created on an earlier attempt,
                // so only the order is retried and no second appointment is made.
                if (scheduleTestingData.getAppointmentRequest().getId() > 0) {
                    createOrder(dialog);
                } else {
                    generateAppointmentId(dialog);
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onSuccessTopButton() {
            }
        });
        generateAppointmentId(dialog);
    }

    /**
     * Builds the order request and, when a price is due and not yet paid, charges the card before creating the order.
     *
     * @param dialog
     */

    private void createOrder(final ProcessingDialog dialog) {
        // Built fresh on each attempt, so a retry rebuilds it from the current schedule data and
        // signature.
        final OrderRequest orderRequest = new OrderRequest();
        orderRequest.setReference("Safely Test");
        orderRequest.setFacilityVisitType(1);
        orderRequest.setSafeSelectedPhysicianId(scheduleTestingData.getSelectedPhysicianId());
        orderRequest.setFacilityId(scheduleTestingData.getSelectedFacility().getId());
        orderRequest.setSignature(signature);
        // Insurance takes precedence over a coupon here: insurance gives payment type 3, a coupon
        // gives type 2, and both set tax and amount to the price; e.g. price 99 with a coupon
        // gives type 2, tax 99, amount 99.
        if (scheduleTestingData.isInsuranceApplied()) {
            orderRequest.setPaymentType(3);
            orderRequest.setTax(scheduleTestingData.getPrice());
            orderRequest.setPaymentAmount(scheduleTestingData.getPrice());
        } else if (!TextUtils.isEmpty(scheduleTestingData.getCouponCode())) {
            orderRequest.setPaymentType(2);
            orderRequest.setTax(scheduleTestingData.getPrice());
            orderRequest.setPaymentAmount(scheduleTestingData.getPrice());
        } else {
            // Cash orders use type 1 with the full price as the amount and zero tax.
            orderRequest.setPaymentType(1);
            orderRequest.setPaymentAmount(scheduleTestingData.getPrice());
            orderRequest.setTax(0);
        }
        // Default status 1 is kept unless a charge response replaces it.
        orderRequest.setPaymentStatus(1);
        orderRequest.setQuestionnaire(scheduleTestingData.getQuestionnaire());
        orderRequest.setAppointmentId(scheduleTestingData.getAppointmentRequest().getId());
        // Only tests marked selected are sent, as their ids; with none selected the list is empty.
        List<Integer> recommendedTestsList = new ArrayList<>();
        for (RecommendedTest test : scheduleTestingData.getArrayRecommendedTest()) {
            if (test.isSelected()) {
                recommendedTestsList.add(test.getId());
            }
        }
        orderRequest.setTestTypes(recommendedTestsList);

        // Share status with FSC Changes.
        orderRequest.setShareStatusWithFSC(scheduleTestingData.isShareStatusWithFSC());

        // Adding PSFSafeScreener Opt in/Opt Out.
        orderRequest.setOptInToPSF(scheduleTestingData.isOptInToPSF());

        // The card is charged only when the price is non-zero and no charge reply has arrived yet;
        // a price of 0 goes straight to createFinalOrder.
        if (scheduleTestingData.getPrice() != 0 && !PaymentDone) {
            // Charges the schedule data's price in "usd" to its stored card id, passing the coupon
            // code along.
            APIUtils.chargeCreditCard(new PaymentRequest("",
                    scheduleTestingData.getPrice(), "usd",
                    scheduleTestingData.getCreditCard().getId(), scheduleTestingData.getCouponCode()), new Callback<PaymentResponse>() {

                @Override
                public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                    PaymentDone = true;
                    // A null body, as Retrofit gives for non-2xx replies, leaves the payment id
                    // and card fields unset and status 1, and the order is still created.
                    if (response.body() != null) {
                        if (response.body().getChargeId() != null) {
                            orderRequest.setPaymentId(response.body().getChargeId());
                        }
                        orderRequest.setPaymentStatus(response.body().getStatus());
                        if (response.body().getCardType() != null) {
                            orderRequest.setCardType(response.body().getCardType());
                        }
                        if (response.body().getCardNumber() != null) {
                            orderRequest.setCreditCard(response.body().getCardNumber());
                        }
                    }
                    createFinalOrder(dialog, orderRequest);
                }

                @Override
                public void onFailure(Call<PaymentResponse> call, Throwable t) {
                    // A network failure leaves PaymentDone false, so a retry attempts the charge
                    // again.
                    Timber.e(t);
                    dialog.showError("Payment Failed");
                }
            });
        } else {
            createFinalOrder(dialog, orderRequest);
        }
    }

    /**
     * Retrofit calls onResponse for every HTTP reply, error codes included, so the analytics and
     * the success dialog below run whenever the server answers.
     */
    public void createFinalOrder(final ProcessingDialog dialog, final OrderRequest orderRequest) {
        APIUtils.createOrder(orderRequest, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (null != scheduleTestingData) {
                    FirebaseEventType eventType;
                    // Coupon takes precedence over insurance when picking the event type, so an
                    // order with both is logged as an offer order.
                    if (!TextUtils.isEmpty(scheduleTestingData.getCouponCode())) {
                        eventType = FirebaseEventType.OfferLabOrderCreated;
                    } else if (scheduleTestingData.isInsuranceApplied()) {
                        eventType = FirebaseEventType.InsuranceLabOrderCreated;
                    } else {
                        eventType = FirebaseEventType.CashLabOrderCreated;
                    }
                    FirebaseAnalyticsHelper.logEvent(eventType);
                    FirebaseAnalyticsHelper.logPurchase(scheduleTestingData, orderRequest);
                    AppsFlyerLib.getInstance().trackEvent(ESignatureActivity.this, eventType.getTitle(), null);
                    // The Facebook purchase is logged as a fixed 99.00 USD, whatever the order's
                    // price.
                    FBEventsHandler.getFBEventsLogger(ESignatureActivity.this)
                            .logPurchase(new BigDecimal("99.00"), Currency.getInstance("USD"));

                    SafeApp.sendSegmentAnalytics(ESignatureActivity.this, eventType.getTitle(),
                            SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
                    Properties props = new Properties();
                    props.putValue("userId", SafeApp.getCurrentUser().getEmail());
                    props.putValue("First Name", SafeApp.getCurrentUser().getFirstName());
                    props.putValue("Last Name", SafeApp.getCurrentUser().getLastName());
                    props.putValue(OtherEventType.COMPLETED.getTitle(), true);

                    // For the Segment order-type property, insurance takes precedence over coupon,
                    // as it does in createOrder.
                    if (scheduleTestingData.isInsuranceApplied()) {
                        props.putValue(OtherEventType.LABORDER.getTitle(), "insurance");
                    } else if (!TextUtils.isEmpty(scheduleTestingData.getCouponCode())) {
                        props.putValue(OtherEventType.LABORDER.getTitle(), "coupon");
                    } else {
                        props.putValue(OtherEventType.LABORDER.getTitle(), "cash");
                    }
                    SafeApp.sendSegmentAnalytics(ESignatureActivity.this, OtherEventType.LABORDER.getTitle(), props);
                }

                // Identify errors are only logged, so they cannot stop the success dialog from
                // showing.
                try {
                    Analytics.with(ESignatureActivity.this).identify(Integer.toString(SafeApp.getCurrentUser().getId()), new Traits()
                                    .putFirstName(SafeApp.getCurrentUser().getFirstName())
                                    .putLastName(SafeApp.getCurrentUser().getLastName())
                                    .putEmail(SafeApp.getCurrentUser().getEmail())
                                    .putValue("COMPLETED", true),
                            null);
                } catch (Exception e) {
                    Timber.e(e);
                }

                // The referral call is made only for paid orders, and only when the stored
                // campaign type equals GET_PURCHASED.
                if (null != scheduleTestingData && scheduleTestingData.getPrice() != 0) {
                    // Required for campaign type = GET PURCHASED  to call Link Trust
                    CIDAFIDByIP cidafidByIP = SafeApp.getCIDAFIDByIPForGetPurchase();
                    if (cidafidByIP != null && !TextUtils.isEmpty(cidafidByIP.getCampaignType())
                            && cidafidByIP.getCampaignType().equals(CampaignTypeEnum.GET_PURCHASED.getText())) {
                        APIUtils.callAPIToLinkTrustAPI(CampaignTypeEnum.GET_PURCHASED.getText(), cidafidByIP.getAfid(), cidafidByIP.getCid());
                    }
                }
                // Confirming this dialog leads to onSuccessOk in executeGetTestedFlow and so to
                // the calendar prompt.
                dialog.showSuccess("Appointment\nConfirmed!");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(t, "Error while trying to create order.\n" +
                                "OrderId: %s,\nAppointmentId: %s,\nFacilityId: %s",
                        orderRequest.getOrderId(), orderRequest.getAppointmentId(),
                        orderRequest.getFacilityId()
                );
                // On retry the stored appointment id sends the flow to createOrder, and
                // PaymentDone stops a second charge if a charge reply already arrived.
                dialog.showError("Order Failed");
            }
        });
    }

    @Override
    public void onStartSigning() {
        // Enables Done only when the pad really holds strokes.
        if (!signaturePad.isEmpty()) {
            AppUtil.enableView(txtDone);
        }
    }

    @Override
    public void onSigned() {
        if (!signaturePad.isEmpty()) {
            AppUtil.enableView(txtDone);
        }
    }

    @Override
    public void onClear() {
        // Done is disabled only when the pad reports empty after clearing.
        if (signaturePad.isEmpty()) {
            AppUtil.disableView(txtDone);
        }
    }

    public void generateAppointmentId(final ProcessingDialog dialog) {
        APIUtils.createAppointment(scheduleTestingData.getAppointmentRequest(), new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The body is parsed as the new appointment id; a null or non-numeric body makes
                // Integer.parseInt throw NumberFormatException. Storing the id lets onRetry skip
                // this call.
                scheduleTestingData.getAppointmentRequest().setId(Integer.parseInt(response.body()));
                createOrder(dialog);
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                Timber.e(throwable, "Appointment Declined");
                dialog.showError("Appointment Declined");
            }
        });
    }

    /**
     * Shows a loading dialog while asking whether a patient portal is linked; an unlinked account
     * is sent to OneUpHealthActivity for a result, a linked one to a fresh MainActivity task.
     */
    private void finishOnCompleteGetTested(ProcessingDialog dialog) {
        final LoadingProgressDialog pf = LoadingProgressDialog.show(this);
        APIUtils.getOneUpHealthPatientPortalLinked(new Callback<PatientPortalLinkedResponse>() {
            @Override
            public void onResponse(Call<PatientPortalLinkedResponse> call, Response<PatientPortalLinkedResponse> response) {
                pf.dismiss();
                if (!response.body().getData().getIsPatientPortalAccountLinked()) {
                    Intent oneUpIntent= new Intent(ESignatureActivity.this, OneUpHealthActivity.class);
                    oneUpIntent.putExtra("from_esignature",true);
                    startActivityForResult(oneUpIntent,ONE_UP_HEALTH_REQ_CODE);
                } else {
                    Intent mainIntent = new Intent(ESignatureActivity.this, MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    finish();
                }
                // Kept so onActivityResult can dismiss the order dialog once OneUpHealthActivity
                // returns RESULT_OK.
                eSignatureDialog = dialog;
            }

            @Override
            public void onFailure(Call<PatientPortalLinkedResponse> call, Throwable t) {
                Timber.e(t);
                pf.dismiss();
                // On failure the user stays on this screen with a toast, and the dialog is not
                // stored.
                Toast.makeText(ESignatureActivity.this, getString(R.string.something_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Adds the same one-hour calendar event only for request code 1101 with a first grant; a
        // denial skips the event.
        if (1101 == requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted: add the appointment to the calendar
            CalendarEventController.setCalenderEvent(ESignatureActivity.this,
                    scheduleTestingData.getAppointmentRequest().getSelectedTimeInMili(),
                    scheduleTestingData.getAppointmentRequest().getSelectedTimeInMili() + (60 * 60 * 1000),
                    "Safely Testing Appointment",
                    "STD Panel lab test appointment", ""
            );
        }
        // Runs for any request code or outcome, passing the dialog stored when the calendar helper
        // returned false.
        finishOnCompleteGetTested(processingDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the portal screen dismisses the stored dialog; other
        // results leave it showing.
        if (requestCode == ONE_UP_HEALTH_REQ_CODE && resultCode == RESULT_OK && null != eSignatureDialog) {
            eSignatureDialog.dismiss();
        }
    }


    @Override
    public void onBackPressed() {
        // The quit event is sent to Firebase, AppsFlyer and Segment only in the import flow, where
        // no schedule data was passed.
        if (scheduleTestingData == null) {
            FirebaseAnalyticsHelper.logEvent(FirebaseEventType.ImportRequestQuitFromLoadingScreen);
            AppsFlyerLib.getInstance().trackEvent(ESignatureActivity.this, FirebaseEventType.ImportRequestQuitFromLoadingScreen.getTitle(), null);

            SafeApp.sendSegmentAnalytics(this, FirebaseEventType.ImportRequestQuitFromLoadingScreen.getTitle(),
                    SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
        }

        super.onBackPressed();
    }
}
