/*
 * Shows one imported test result, which arrives as Gson JSON in the "import_test_result" extra,
 * and lets the user cancel it. onCreate decodes the Import and fills the header title and the
 * physician, status, patient and date fields. For statuses other than 4, 0, 2 and 5 it wires the
 * cancel button. A cancel goes through a connectivity check, a confirmation dialog and a progress
 * dialog before APIUtils.cancelImport runs. On success it logs the cancel to three analytics
 * services and finishes with RESULT_OK, which tells the caller to reload its imports.
 */
package org.quavero.app.safe.activities.orders;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.dialogs.OrderCancelationDialog;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.Import;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ImportTestResultsActivity extends BaseActivity implements ActionBarListener{
    private HeaderView headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_test_results);
        boolean fromHistory = getIntent().getBooleanExtra(MyOrdersActivity.EXTRA_IS_FROM_ORDER_HISTORY, false);

        headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);

        // MyOrdersActivity writes this extra with Gson.toJson, so decoding it with the same model
        // class gives back the fields the list held.
        Import importData = new Gson().fromJson(getIntent().getStringExtra("import_test_result"), Import.class);
        String physicianName = "";
        // Picks the physician name in this order: the flat physicianName, then "first [middle]
        // last", then the physician's title. For example, first "Ann", no middle and last "Lee"
        // gives "Ann Lee", and a middle "B" gives "Ann B Lee". If getPhysician() is null, the
        // exception is caught and the name stays empty.
        try {
            if (!TextUtils.isEmpty(importData.getPhysicianName())){
                physicianName = importData.getPhysicianName();
            }else if (!TextUtils.isEmpty(importData.getPhysician().getFirstName()) ){
                physicianName = importData.getPhysician().getFirstName() + " " + (TextUtils.isEmpty(importData.getPhysician().getMiddleName()) ? "" : importData.getPhysician().getMiddleName() + " ") + importData.getPhysician().getLastName();
            }else
            if (!TextUtils.isEmpty(importData.getPhysician().getTitle())){
                physicianName = importData.getPhysician().getTitle();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }


        TextView physicianNameTxt = findViewById(R.id.physician_name);
        physicianNameTxt.setText(physicianName);

        TextView status = findViewById(R.id.status_field);

        status.setText(importData.getEncounterStatusString());

        TextView patientNameTxt = findViewById(R.id.patient_name);
        patientNameTxt.setText(importData.getMemberName());

        try {

            // The created value has no zone and no zone is set, so it is read and written in the
            // device zone and the clock digits stay the same: a time of 14:05:00 shows as "@ 02:05
            // PM". If parsing fails, the error is logged and the date field keeps its layout text.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    .parse(importData.getCreated());


            SimpleDateFormat mdformatTime = new SimpleDateFormat("MM/dd/yy @ hh:mm aaa",Locale.US);
            String appointmentTime = mdformatTime.format(date);
            TextView dateTime = findViewById(R.id.date_field);
            dateTime.setText(appointmentTime);
        }catch (Exception ex){
            Timber.e(ex);
        }


        // The header title is the import id after a fixed prefix, for example "Import Order #57".
        String orderNumber = "Import Order #" + importData.getId();
        headerView.setTitle(orderNumber);

        View cancelBtn = findViewById(R.id.cancelBtn);
        // The button is removed for status codes 4, 0, 2 and 5; every other status gets the cancel
        // flow below.
        if (importData.getStatus() == 4 || importData.getStatus() == 0 || importData.getStatus() == 2 || importData.getStatus() == 5){
            cancelBtn.setVisibility(View.GONE);
        }else{
            cancelBtn.setOnClickListener(v->{

                // The network is checked before the dialog opens, so an offline user gets a toast
                // and no confirmation step.
                if (!AppUtil.isConnectedToInternet(this)){
                    Toast.makeText(this,getString(R.string.err_no_internet),Toast.LENGTH_SHORT).show();
                    return;
                }
                OrderCancelationDialog cancelationDialog = new OrderCancelationDialog();
                cancelationDialog.showDialog(this, true, confirmView -> {
                    // The confirmation dialog is closed before the progress dialog opens, so only
                    // one dialog is on screen while the request runs.
                    cancelationDialog.dialog.dismiss();
                    LoadingProgressDialog progressDialog = LoadingProgressDialog.show(this);
                    APIUtils.cancelImport(importData.getId(), new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // A non-2xx reply logs the HTTP code, closes the progress dialog and
                            // shows a toast. The screen stays open, so the user can try again.
                            if (!response.isSuccessful()) {
                                Timber.e("Cancel import error: %d", response.code());
                                progressDialog.dismiss();
                                Toast.makeText(ImportTestResultsActivity.this, "Import cancel failed." , Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The same event title goes to Firebase, AppsFlyer and Segment;
                            // Segment gets user id 0 when nobody is signed in.
                            FirebaseAnalyticsHelper.logEvent(FirebaseEventType.CancelImportRequest);
                            AppsFlyerLib.getInstance().trackEvent(ImportTestResultsActivity.this,
                                    FirebaseEventType.CancelImportRequest.getTitle(),
                                    null);
                            SafeApp.sendSegmentAnalytics(ImportTestResultsActivity.this,
                                    FirebaseEventType.CancelImportRequest.getTitle(),
                                    SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0
                            );

                            progressDialog.dismiss();
                            // RESULT_OK goes back to the request code MyOrdersActivity used, and
                            // that screen then reloads its imports.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            // A transport failure is handled like a rejected reply: log, close the
                            // progress dialog, toast, stay on screen.
                            Timber.e(t, "Cancel import error");
                            progressDialog.dismiss();
                            Toast.makeText(ImportTestResultsActivity.this, "Import cancel failed." , Toast.LENGTH_SHORT).show();

                        }
                    });
                });
            });
        }
    }

    @Override
    public void onLeftIconClicked(View view) {
        // The header's left icon behaves like the system back action.
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

}
