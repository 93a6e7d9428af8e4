/*
 * Shows the details of one lab order that arrives as JSON in the "my_order" intent extra, filling
 * the screen from that order and the signed-in user. onCreate parses the order into the shared
 * myOrder field, and init binds every view and wires the buttons. The report and requisition rows
 * each open a BottomDialog; its top button runs a Retrofit download whose PDF bytes go to
 * PdfViewerActivity. The isLabRequisitionClicked flag remembers which download was picked so a
 * permission result can retry it. For a few encounter statuses, cancel and reschedule buttons
 * appear, and a successful cancel ends in a follow-up dialog that finishes the screen with
 * RESULT_OK.
 */
package org.quavero.app.safe.activities.orders;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.PdfViewerActivity;
import org.quavero.app.safe.activities.facility.SelectFacilityActivity;
import org.quavero.app.safe.activities.gettested.GetTestedActivity;
import org.quavero.app.safe.activities.importresult.ImportResultsOptionActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.dialogs.OrderCancelMessageDialog;
import org.quavero.app.safe.dialogs.OrderCancelationDialog;
import org.quavero.app.safe.enums.PaymentMode;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.BottomDialogListener;
import org.quavero.app.safe.models.facility.Facility;
import org.quavero.app.safe.models.LabReportDownloadResponse;
import org.quavero.app.safe.models.MyOrder;
import org.quavero.app.safe.models.OrderTest;
import org.quavero.app.safe.models.RequisitionResponse;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.ui.BottomDialog;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.PermissionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Acts as the BottomDialogListener for the lab report dialog itself; the requisition dialog gets
 * its own inner listener so the two top buttons start different downloads.
 */
public class OrderDetailsActivity extends BaseActivity implements ActionBarListener, BottomDialogListener {

    /**
     * Set by the row click handlers in init: true for the requisition row, false for the report
     * row. onRequestPermissionsResult reads it to repeat the matching download.
     */
    private boolean isLabRequisitionClicked;
    /**
     * Parsed once in onCreate and then read by init, both download methods and the cancel success
     * dialog. None of them reloads it from the server.
     */
    private MyOrder myOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // Requires the "my_order" extra to hold a serialized MyOrder, because the next lines call
        // getId on the result with no null check.
        myOrder = new Gson().fromJson(getIntent().getStringExtra("my_order"), MyOrder.class);
        HeaderView header = findViewById(R.id.header_view);
        header.setActionBarListener(this);
        header.setTitle("Order #"+myOrder.getId());

        ((TextView) findViewById(R.id.order_tag)).setText("#" + myOrder.getId());
        // Passes the same parsed order in; init's parameter shadows the field, but both refer to
        // one object.
        init(myOrder);
    }

    private void init(MyOrder myOrder) {

        // The name line below dereferences this user directly, so a signed-in user must exist when
        // the screen opens.
        User user = SafeApp.getCurrentUser();
        // Assigned here because setCardIcon, reached later in init, writes to this view.
        mCardIcon = findViewById(R.id.iv_card_icon);
        ViewGroup rvResultDownload = findViewById(R.id.rv_lab_download);
        ViewGroup rvRequisitionDownload = findViewById(R.id.rv_lab_download_requisition);

        String name = user.getFirstName() + " " + user.getLastName();
        ((TextView) findViewById(R.id.tv_user_name)).setText(name);

        StringBuilder builder = new StringBuilder();

        // Joins the short test names with ", " and no trailing separator. For tests A, B and C,
        // indexes 0 and 1 append ", " and index 2 appends "", which gives "A, B, C". A null list
        // leaves the text empty.
        List<OrderTest> tests = myOrder.getTests();
        if (tests != null) {
            for (int i = 0; i < myOrder.getTests().size(); i++) {
                builder.append((tests.get(i).getLabTestShortName()));
                builder.append(i == myOrder.getTests().size() - 1 ? "" : ", ");
            }
        }
        ((TextView) findViewById(R.id.tv_sexual_panel_details)).setText(builder.toString());

        // Stays empty when there is no facility, so the address view is cleared and the lab name
        // view keeps its layout text.
        String labAddress = "";
        if (myOrder.getFacilityInfo() != null) {
            Facility facilityInfo = myOrder.getFacilityInfo();
            labAddress = facilityInfo.getName() + "\n" + facilityInfo.getAddress1()
                    + "\n" + facilityInfo.getCity() + ", " + facilityInfo.getState();
            ((TextView) findViewById(R.id.tv_lab_name)).setText(facilityInfo.getName());
        }
        ((TextView) findViewById(R.id.tv_lab_address)).setText(labAddress);

        ((TextView) findViewById(R.id.tv_physician_name)).setText(myOrder.getPhysicianName());

        // Converts a timestamp such as the pattern yyyy-MM-ddTHH:mm:ss into a form like "MM/dd/yy
        // @ hh:mm AM". A missing appointment, a null start or a parse error all land in the catch,
        // which logs the problem and leaves tv_time unchanged.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            Date d = sdf.parse(myOrder.getAppointment().getAppointmentStart());
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yy @ hh:mm aaa", Locale.US);
            String formattedDate = sdf1.format(d);
            ((TextView) findViewById(R.id.tv_time)).setText(formattedDate);
        } catch (Exception ex) {
            Timber.e(ex);
            myOrder.setDateText("");
        }

        // Linear search for the PaymentMode whose value equals the order's payment type. If none
        // matches, paymentOption stays "" and the else branch shows "Payment made by " followed by
        // nothing.
        String paymentOption = "";
        for (PaymentMode paymentMode : PaymentMode.values()) {
            if (paymentMode.getValue() == myOrder.getPaymentType()) {
                paymentOption = paymentMode.getText();
                break;
            }
        }

        // Only credit payments that carry card digits get the card line and an icon; setCardIcon
        // is reached from nowhere else, so other payment types keep the icon's layout visibility.
        if (paymentOption.contains("Credit") && myOrder.getCreditCard() != null) {
            String cardDisplayText = myOrder.getCardType() + " ending in " + myOrder.getCreditCard();
            ((TextView) findViewById(R.id.tv_card)).setText(cardDisplayText);
            setCardIcon(myOrder.getCardType());
        } else {
            String paymentTypeText = "Payment made by " + paymentOption;
            ((TextView) findViewById(R.id.tv_card)).setText(paymentTypeText);
        }
        // The results row appears only when the status text equals "Completed", ignoring case. Its
        // dialog uses this activity as listener, so its top button reaches onTopButtonClicked and
        // then showLabReport.
        if (myOrder.getEncounterStatusString().equalsIgnoreCase("Completed")) {
            rvResultDownload.setVisibility(View.VISIBLE);
            rvResultDownload.setOnClickListener(view -> {
                isLabRequisitionClicked = false;
                new BottomDialog(OrderDetailsActivity.this,
                        OrderDetailsActivity.this,
                        getString(R.string.activity_order_details_view_report),
                        "",
                        ContextCompat.getColor(this, R.color.colorAccent));
            });
        } else {
            rvResultDownload.setVisibility(View.GONE);
        }

        // The requisition row appears for every status except "Failed". Its dialog routes through
        // LabRequisitionDialogListener to showLabRequisition.
        if (!myOrder.getEncounterStatusString().equalsIgnoreCase("Failed")) {
            rvRequisitionDownload.setVisibility(View.VISIBLE);
            rvRequisitionDownload.setOnClickListener(view -> {
                isLabRequisitionClicked = true;
                new BottomDialog(OrderDetailsActivity.this,
                        new LabRequisitionDialogListener(),
                        getString(R.string.activity_order_details_view_requisition),
                        "",
                        ContextCompat.getColor(this, R.color.colorAccent));
            });
        } else {
            rvRequisitionDownload.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_order_status)).setText(myOrder.getEncounterStatusString());

        // The panel charge is derived as payment minus tax, so the three lines add up. For
        // example, a payment of 100.0 with tax 7.5 shows $100.00 total, $7.50 taxes and $92.50
        // panel, assuming roundOffTo2DecPlaces gives two decimals.
        String total = "$" + AppUtil.roundOffTo2DecPlaces(myOrder.getPaymentAmount());
        String taxesAndFee = "$" + AppUtil.roundOffTo2DecPlaces(myOrder.getTax());
        String healthPanel = "$" + AppUtil.roundOffTo2DecPlaces(myOrder.getPaymentAmount() - myOrder.getTax());
        ((TextView) findViewById(R.id.tv_health_panel_charge)).setText(healthPanel);
        ((TextView) findViewById(R.id.tv_taxes_fee)).setText(taxesAndFee);
        ((TextView) findViewById(R.id.tv_total_charge)).setText(total);

        // Only orders in these encounter states can be cancelled or rescheduled
        if (myOrder.getEncounterStatus() != 12 && myOrder.getEncounterStatus() != 13 && myOrder.getEncounterStatus() != 15) {
            findViewById(R.id.cancel_btn).setVisibility(View.GONE);
            findViewById(R.id.continueBtn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.cancel_btn).setOnClickListener(view -> {
                // Checks connectivity before showing the confirmation dialog, so an offline user
                // gets a toast and never sees it.
                if (!AppUtil.isConnectedToInternet(OrderDetailsActivity.this)) {
                    Toast.makeText(OrderDetailsActivity.this,
                            getString(R.string.err_no_internet),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                OrderCancelationDialog mOrderCancelationDialog = new OrderCancelationDialog();
                // The click listener passed here runs on confirmation. It closes the confirmation
                // dialog before showing the progress dialog so the two are never on screen
                // together.
                mOrderCancelationDialog.showDialog(OrderDetailsActivity.this, false, view1 -> {
                    mOrderCancelationDialog.dialog.dismiss();
                    LoadingProgressDialog mProgressDialog = LoadingProgressDialog.show(OrderDetailsActivity.this);
                    APIUtils.cancelOrder(myOrder.getId(), new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                            // The progress dialog is dismissed first on every response path, error
                            // or success.
                            mProgressDialog.dismiss();
                            // Any unsuccessful response code is treated as a failed cancel here;
                            // only a successful one goes on to the success dialog.
                            if (!response.isSuccessful()) {
                                // Uses the raw error body text as the message when it can be read.
                                // A read failure or an empty body falls back to the fixed sentence
                                // below.
                                String errorMsg = "";
                                try {
                                    errorMsg = response.errorBody().string();
                                } catch (Exception e) {
                                    Timber.e(e);
                                }
                                if (errorMsg.isEmpty()) {
                                    errorMsg = "Unable cancel the order, please try again!";
                                }
                                AppUtil.showDialogWithMessage(OrderDetailsActivity.this, errorMsg);
                                return;
                            }
                            showOrderCancelledSuccessfulDialog();
                        }

                        @Override
                        public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                            // Network-level failures such as no connection or a timeout get only a
                            // short toast, not the error dialog used for HTTP errors.
                            mProgressDialog.dismiss();
                            Toast.makeText(OrderDetailsActivity.this,
                                    R.string.activity_order_details_order_cancel_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                });
            });

            findViewById(R.id.continueBtn).setOnClickListener(view -> {
                // Reschedule hands the original JSON string from this activity's intent to
                // facility selection, rather than re-serializing myOrder.
                Intent intent = new Intent(OrderDetailsActivity.this, SelectFacilityActivity.class);
                intent.putExtra("is_reschedule_order", true);
                intent.putExtra("reschedule_order_order_no", getIntent().getStringExtra("my_order"));
                startActivity(intent);
            });
        }
    }

    @Override
    public void onLeftIconClicked(View view) {
        // The header's left icon acts as back navigation.
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

    @Override
    public void onTopButtonClicked() {
        // Only the report dialog uses this activity as its listener, so this top button always
        // means the lab report.
        showLabReport();
    }

    @Override
    public void onBottomButtonClicked() {

    }

    private void showLabReport() {
        // The progress dialog is shown before the request and dismissed first in both callbacks.
        final LoadingProgressDialog loadingProgressDialog = LoadingProgressDialog.show(this);
        APIUtils.getLabReportPdf(myOrder.getEncounterId(), false, new Callback<LabReportDownloadResponse>() {
                    @Override
                    public void onResponse(Call<LabReportDownloadResponse> call, retrofit2.Response<LabReportDownloadResponse> response) {
                        loadingProgressDialog.dismiss();

                        // Only status 400 shows the server's error body, which may be an empty
                        // string. For other failed codes Retrofit's body() is null, so
                        // getEncodedTextPDF throws inside the try and the user sees the no-report
                        // toast.
                        if (response.code() == 400) {
                            String errorMsg = "";
                            try {
                                errorMsg = response.errorBody().string();
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                            AppUtil.showDialogWithMessage(OrderDetailsActivity.this, errorMsg);
                            return;
                        }

                        try {
                            // Data URL: media type before the comma, payload after it
                            String encodedTextPDF = response.body().getEncodedTextPDF();
                            // When there is no comma, indexOf returns -1: the payload becomes the
                            // whole string and substring(0, -1) throws, which also ends in the
                            // no-report toast.
                            int startIndexOfData = encodedTextPDF.indexOf(',');
                            String dataUrl = encodedTextPDF.substring(startIndexOfData + 1);
                            String dataUrlType = encodedTextPDF.substring(0, startIndexOfData);
                            byte[] decodedBytes;
                            // A base64 payload is decoded directly; otherwise it is treated as
                            // percent-encoded text and turned into bytes with the platform default
                            // charset.
                            if (isBase64(dataUrlType)) {
                                decodedBytes = Base64.decode(dataUrl, Base64.DEFAULT);
                            } else {
                                decodedBytes = Uri.decode(dataUrl).getBytes();
                            }
                            Intent intent = new Intent(OrderDetailsActivity.this, PdfViewerActivity.class);
                            // The whole PDF travels as a byte array extra under "Temp_pdf"; the
                            // requisition path uses the same key.
                            intent.putExtra("Temp_pdf", decodedBytes);
                            startActivity(intent);
                        } catch (Exception e) {
                            Timber.e(e);
                            Toast.makeText(OrderDetailsActivity.this,
                                    R.string.activity_order_details_no_report_available,
                                    Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<LabReportDownloadResponse> call, @NonNull Throwable t) {
                        loadingProgressDialog.dismiss();
                        Toast.makeText(OrderDetailsActivity.this,
                                R.string.activity_order_details_no_report_available,
                                Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the file read/write request code, and only when results are present; an
        // empty array means the request was interrupted.
        if (requestCode == PermissionUtils.REQ_READ_WRITE_FILE && grantResults.length > 0) {
            boolean report = true;
            boolean isPermissionDeniedForever = false;
            // A single denied permission clears report, so the download is retried only when every
            // requested permission was granted.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    report = false;
                    // Above API 23, a denial whose rationale will no longer be shown sets
                    // isPermissionDeniedForever; the flag is set once and never reset in the loop.
                    if (Build.VERSION.SDK_INT > 23) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[i]);
                        if (!isPermissionDeniedForever && !showRationale) {
                            isPermissionDeniedForever = true;
                        }
                    }
                }
            }
            if (report) {
                // Retries whichever download the user last picked, using the flag set by the row
                // click handlers.
                if (this.isLabRequisitionClicked) {
                    showLabRequisition();
                } else {
                    showLabReport();
                }
            }
        }
    }

    /**
     * Expects the data URL part before the comma. It returns true only when the last ';' section
     * is exactly "base64". For example, "data:application/pdf;base64" splits into
     * ["data:application/pdf", "base64"] and gives true, while "data:application/pdf" has no ';'
     * and gives false.
     */
    boolean isBase64(String mediaType) {

        if (mediaType.contains(";")) {
            String[] parts = mediaType.split(";");
            return parts[parts.length - 1].equals("base64");
        }
        return false;
    }

    /**
     * Keeps the requisition dialog's top button separate from the activity's own
     * onTopButtonClicked, which opens the report.
     */
    private class LabRequisitionDialogListener implements BottomDialogListener {

        @Override
        public void onTopButtonClicked() {
            showLabRequisition();
        }

        @Override
        public void onBottomButtonClicked() {

        }
    }

    private void showLabRequisition() {
        final LoadingProgressDialog loadingProgressDialog = LoadingProgressDialog.show(this);
        APIUtils.labReportOrderRequisition(myOrder.getEncounterId(), false, new Callback<RequisitionResponse>() {
                    @Override
                    public void onResponse(Call<RequisitionResponse> call, retrofit2.Response<RequisitionResponse> response) {
                        loadingProgressDialog.dismiss();
                        try {

                            // Throws deliberately so that a null body, including any unsuccessful
                            // response, reaches the same catch and toast as a decode error.
                            if (response.body() == null) {
                                throw new NoSuchFieldException("API returned an empty response for Lab Requisition PDF.");
                            }

                            // Unlike the report, the requisition data is decoded as plain base64
                            // with no data URL prefix to strip.
                            byte[] decodedBytes = Base64.decode(response.body().getData(), Base64.DEFAULT);
                            Intent intent = new Intent(OrderDetailsActivity.this, PdfViewerActivity.class);
                            intent.putExtra("Temp_pdf", decodedBytes);
                            // Tells PdfViewerActivity that these bytes are a requisition rather
                            // than a lab report.
                            intent.putExtra("is_lab_requisition", true);
                            startActivity(intent);
                        } catch (Exception e) {
                            Timber.e(e);
                            Toast.makeText(OrderDetailsActivity.this,
                                    R.string.activity_order_details_no_report_available,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<RequisitionResponse> call, @NonNull Throwable t) {
                        // Logs the failure before dismissing the progress dialog; the report
                        // path's onFailure does not log.
                        Timber.e(t);
                        loadingProgressDialog.dismiss();
                        Toast.makeText(OrderDetailsActivity.this,
                                R.string.activity_order_details_no_report_available,
                                Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Declared package-private next to its only writer, setCardIcon.
     */
    ImageView mCardIcon;

    private void setCardIcon(String cardType) {
        // cardType must not be null, since a switch on a null String throws NullPointerException.
        // Any name not listed, such as "Discover", falls to the default and shows the Mastercard
        // icon.
        switch (cardType) {
            case "Amex":
                mCardIcon.setImageResource(R.drawable.stp_card_amex);
                break;
            case "DinersClub":
                mCardIcon.setImageResource(R.drawable.stp_card_diners);
                break;
            case "JCB":
                mCardIcon.setImageResource(R.drawable.stp_card_jcb);
                break;
            case "Visa":
                mCardIcon.setImageResource(R.drawable.stp_card_visa);
                break;
            default:
                mCardIcon.setImageResource(R.drawable.stp_card_mastercard);
                break;
        }

        mCardIcon.setVisibility(View.VISIBLE);
    }

    final void showOrderCancelledSuccessfulDialog() {


        // Records the cancellation in three analytics sinks under one event title. The segment
        // call sends user id 0 when no user is signed in.
        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.CancelLabOrder);
        AppsFlyerLib.getInstance().trackEvent(this, FirebaseEventType.CancelLabOrder.getTitle(), null);
        SafeApp.sendSegmentAnalytics(this, FirebaseEventType.CancelLabOrder.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
        String paymentOption = "";
        String creditCard = "";

        // Repeats the payment-mode lookup from init, because the payment text is not kept in a
        // field.
        for (PaymentMode paymentMode : PaymentMode.values()) {
            if (paymentMode.getValue() == myOrder.getPaymentType()) {
                paymentOption = paymentMode.getText();
                break;
            }
        }
        try {
            // The card value is cast to String inside a try; if the cast fails, creditCard stays
            // "" and the dialog still opens.
            if (paymentOption.contains("Credit") && myOrder.getCreditCard() != null) {
                creditCard = (String) myOrder.getCreditCard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        new OrderCancelMessageDialog(this, creditCard, new OrderCancelMessageDialog.OrderCancelDialogListener() {
            @Override
            public void onGetTestedClicked() {


                // Starting a new test logs the order-initiated event in the same three sinks
                // before it navigates.
                FirebaseAnalyticsHelper.logEvent(FirebaseEventType.LabOrderInitiated);
                AppsFlyerLib.getInstance().trackEvent(OrderDetailsActivity.this, FirebaseEventType.LabOrderInitiated.getTitle(), null);
                SafeApp.sendSegmentAnalytics(OrderDetailsActivity.this, FirebaseEventType.LabOrderInitiated.getTitle(),
                        SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
                Intent intent = new Intent(OrderDetailsActivity.this, GetTestedActivity.class);
                startActivity(intent);
                // Each of the three dialog choices sets RESULT_OK and finishes, so the caller
                // learns the order was cancelled whatever the user picks next.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onImportClicked() {
                Intent intent = new Intent(OrderDetailsActivity.this, ImportResultsOptionActivity.class);
                // This flag is passed to the import flow, which makes it start as if opened from
                // the home screen.
                intent.putExtra("is_from_home_screen", true);
                startActivity(intent);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onCancelClicked() {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });


    }
}
