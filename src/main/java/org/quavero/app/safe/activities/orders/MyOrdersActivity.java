/*
 * Shows the order history as two tabs, lab orders and imports, which share one empty-state layout
 * and a "no data" text. onCreate sets up the views, adapters and date formatters, then loads the
 * tab chosen by the "extra_show_imports" extra. refreshOrders and refreshImports each show their
 * own list, hide the other one, restyle both tabs and fetch from APIUtils. They rebuild the
 * backing list in reverse server order, with a formatted date text on each entry. Tapping an item
 * opens a detail screen for a result. A RESULT_OK from that screen sets isNeedRefresh, so the tab
 * reloads even though it is already visible.
 */
package org.quavero.app.safe.activities.orders;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.gettested.GetTestedActivity;
import org.quavero.app.safe.activities.importresult.ImportResultsOptionActivity;
import org.quavero.app.safe.adapters.ImportsAdapter;
import org.quavero.app.safe.adapters.MyOrderAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.Import;
import org.quavero.app.safe.models.MyOrder;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyOrdersActivity extends BaseActivity implements MyOrderAdapter.OnItemClickListener, ImportsAdapter.OnItemClickListener, ActionBarListener {
    private HeaderView headerView;
    private RelativeLayout emptyLayout;
    private TextView getTestedBtn, importResults;
    private RecyclerView ordersList, importsList;
    private MyOrderAdapter ordersAdapter;
    ImportsAdapter importsAdapter;
    /**
     * The adapters hold these same list instances. They are cleared and refilled in place, then
     * notifyDataSetChanged is called, so the adapters never need a new list.
     */
    private ArrayList<MyOrder> myOrders = new ArrayList<>();
    private ArrayList<Import> myImports = new ArrayList<>();
    /**
     * mParseDateFormat is shared by both refresh methods, and each one sets its time zone before
     * parsing. The two output formats differ only in the year: two digits for orders, four for
     * imports.
     */
    private SimpleDateFormat mDateFormat, mImportDateFormat, mParseDateFormat;
    /**
     * Set once an order detail screen returns RESULT_OK. onBackPressed then passes RESULT_OK on to
     * whoever opened this screen.
     */
    private boolean isOrderUpdated;
    /**
     * Forces the next refresh to reload a tab that is already visible; the first refresh call that
     * runs clears it again.
     */
    private boolean isNeedRefresh;
    private int redTextColor, whiteTextColor;


    /**
     * Extra key that ImportTestResultsActivity reads when it is opened from this screen.
     */
    public static final String EXTRA_IS_FROM_ORDER_HISTORY = "is_from_order_history";

    private TextView titleOrders, titleImports;
    private LinearLayout titleLayout;

    private TextView tvNoData;
    /**
     * Pink and white backgrounds for the left (orders) and right (imports) tab in their active and
     * inactive states.
     */
    private Drawable orderActive, orderDeactive, importActive, importDeactive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        // The app-wide order-history flag stays true while this screen is open; onBackPressed
        // clears it.
        SafeApp.setIsFromOrderHistory(true);
        titleOrders = findViewById(R.id.title_orders);
        titleImports = findViewById(R.id.title_imports);
        ordersList = findViewById(R.id.my_orders_recycler_view);
        importsList = findViewById(R.id.my_imports_recycler_view);
        emptyLayout = findViewById(R.id.empty_layout);
        titleLayout = findViewById(R.id.title_layout);
        importResults = findViewById(R.id.import_results_btn);
        getTestedBtn = findViewById(R.id.get_tested_btn);

        headerView = findViewById(R.id.header_view);
        headerView.setLeftIcon(R.drawable.ic_cross);
        headerView.setBackground(ContextCompat.getColor(this, R.color.white));

        tvNoData = findViewById(R.id.tv_no_data);


        // White text goes on the active pink tab and the primary color on the inactive white tab.
        whiteTextColor = getResources().getColor(R.color.white);
        redTextColor = getResources().getColor(R.color.colorPrimary);

        orderActive = getDrawable(R.drawable.order_tab_pink_left);
        orderDeactive = getDrawable(R.drawable.order_tab_white_left);

        importActive = getDrawable(R.drawable.order_tab_pink_right);
        importDeactive = getDrawable(R.drawable.order_tab_white_right);

        headerView.setActionBarListener(this);

        ordersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        importsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        ordersAdapter = new MyOrderAdapter(this, myOrders, this);
        ordersList.setAdapter(ordersAdapter);

        importsAdapter = new ImportsAdapter(this, myImports, this);
        importsList.setAdapter(importsAdapter);


        mDateFormat = new SimpleDateFormat("MM/dd/yy @ hh:mm aaa", Locale.US);
        mImportDateFormat = new SimpleDateFormat("MM/dd/yyyy @ hh:mm aaa", Locale.US);
        mParseDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // refreshOrders switches this shared formatter to the device zone, and refreshImports
        // sets UTC again before it parses import times.
        mParseDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Blocks a new order while the first entry of myOrders is still open. That entry is the
        // last one the server returned. An entry counts as closed when its status contains
        // "completed", "canceled" or "failed". A null status, or an orders list that has not
        // loaded (for example when the imports tab opened first), lets a new order start.
        getTestedBtn.setOnClickListener(v -> {
            boolean orderAlreadyExist = false;
            if (myOrders != null && myOrders.size() > 0) {
                if (myOrders.get(0).getEncounterStatusString() != null) {
                    String status = myOrders.get(0).getEncounterStatusString().toLowerCase().trim();
                    // the latest order is still active unless it has finished in some way
                    if (!status.contains("completed") && !status.contains("canceled") && !status.contains("failed")) {
                        orderAlreadyExist = true;
                    }
                }
            }

            if (orderAlreadyExist) {
                AppUtil.showDialogWithMessage(this, getString(R.string.order_already_exist) + ". Please reschedule it or cancel it to place a new one.");
            } else {
                // The order start is logged to Firebase, AppsFlyer and Segment before the ordering
                // flow opens, with user id 0 when nobody is signed in.
                FirebaseAnalyticsHelper.logEvent(FirebaseEventType.LabOrderInitiated);
                AppsFlyerLib.getInstance().trackEvent(this, FirebaseEventType.LabOrderInitiated.getTitle(), null);
                SafeApp.sendSegmentAnalytics(this, FirebaseEventType.LabOrderInitiated.getTitle(),
                        SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0
                );
                startActivity(new Intent(this, GetTestedActivity.class));
            }
        });

        importResults.setOnClickListener(v -> {
            Intent intent = new Intent(this, ImportResultsOptionActivity.class);
            intent.putExtra("is_from_home_screen", true);//true from home
            startActivity(intent);
        });


       // Each tab click calls its refresh method. That method returns at once if its list is
       // already showing and no reload is pending.
       titleOrders.setOnClickListener(view->{
           refreshOrders();
        });

        titleImports.setOnClickListener(view->{
            refreshImports();
        });

        Intent intent = getIntent();

        // The imports tab opens first only when the caller sets this extra; otherwise the orders
        // tab loads.
        if (intent.getBooleanExtra("extra_show_imports", false)) {
            refreshImports();
        } else {
            refreshOrders();
        }

    }

    private void refreshOrders() {

        // Skips the fetch when this tab is already showing, unless a detail screen has asked for a
        // reload.
        if (!isNeedRefresh && ordersList.getVisibility() == View.VISIBLE) {
            return;
        }

        // The pending-reload flag is cleared before the network check, so one request for a reload
        // leads to at most one attempt.
        if (isNeedRefresh) {
            isNeedRefresh = false;
        }

        // When offline, the method shows a toast and returns before any view changes, so the
        // current tab stays as it was.
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        ordersList.setVisibility(View.VISIBLE);
        importsList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        titleOrders.setTextColor(whiteTextColor);
        titleOrders.setBackground(orderActive);
        titleImports.setTextColor(redTextColor);
        titleImports.setBackground(importDeactive);

        // The progress dialog opened here is closed in both callbacks, whether the reply holds
        // data, holds none or fails.
        LoadingProgressDialog loading = LoadingProgressDialog.show(this);
        APIUtils.getMyOrders(new Callback<ArrayList<MyOrder>>() {
            @Override
            public void onResponse(Call<ArrayList<MyOrder>> call, Response<ArrayList<MyOrder>> response) {

                // A null or empty body shows the empty layout with the order-history hint, and the
                // list is hidden. A transport failure shows a different "no orders found" text
                // instead.
                if (response != null && response.body() != null && response.body().size() > 0) {
                    titleLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    myOrders.clear();
                    Date date;
                    MyOrder order;
                    // Walks the reply backwards, so the server's last item becomes index 0: a
                    // reply [A, B, C] becomes [C, B, A]. The new-order check above depends on
                    // this.
                    for (int i = response.body().size() - 1; i >= 0; i--) {
                        order = response.body().get(i);
                        try {


                            // Parses in the device zone and formats with mDateFormat, which also
                            // uses the default zone, so the clock digits stay the same: 09:30:00
                            // shows as "@ 09:30 AM". A missing appointment (a
                            // NullPointerException) or text that cannot be parsed leaves the date
                            // text empty, and the order is still added.
                            mParseDateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
                            date = mParseDateFormat.parse(order.getAppointment().getAppointmentStart());
                            String formattedDate = mDateFormat.format(date);

                            order.setDateText(formattedDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            order.setDateText("");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            order.setDateText("");
                        }
                        myOrders.add(order);
                    }
                    ordersAdapter.notifyDataSetChanged();
                } else {
                    tvNoData.setText(R.string.tap_order_history_message);
                    emptyLayout.setVisibility(View.VISIBLE);
                    ordersList.setVisibility(View.GONE);
                }
                loading.dismiss();
            }

            @Override
            public void onFailure(Call<ArrayList<MyOrder>> call, Throwable t) {
                tvNoData.setText(R.string.no_orders_found);
                emptyLayout.setVisibility(View.VISIBLE);
                ordersList.setVisibility(View.GONE);
                loading.dismiss();
            }
        });


    }

    private void refreshImports() {
        // The same visibility and pending-reload rules as refreshOrders apply to the imports tab.
        if (!isNeedRefresh && importsList.getVisibility() == View.VISIBLE) {
            return;
        }

        if (isNeedRefresh) {
            isNeedRefresh = false;
        }

        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        importsList.setVisibility(View.VISIBLE);
        ordersList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        titleImports.setTextColor(whiteTextColor);
        titleImports.setBackground(importActive);
        titleOrders.setTextColor(redTextColor);
        titleOrders.setBackground(orderDeactive);


        LoadingProgressDialog loading = LoadingProgressDialog.show(this);
        APIUtils.getMyImports(new Callback<ArrayList<Import>>() {


            @Override
            public void onResponse(Call<ArrayList<Import>> call, Response<ArrayList<Import>> response) {
                // An empty or null body clears myImports and tells the adapter, so imports from an
                // earlier load disappear before the empty state shows.
                if (response.body() == null || response.body().size() == 0) {
                    tvNoData.setText(R.string.tap_import_history_message);
                    emptyLayout.setVisibility(View.VISIBLE);
                    myImports.clear();
                    importsAdapter.notifyDataSetChanged();
                    importsList.setVisibility(View.GONE);
                } else {
                    titleLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    myImports.clear();
                    Date date;
                    Import importResult;
                    for (int i = response.body().size() - 1; i >= 0; i--) {
                        importResult = response.body().get(i);
                        try {
                            // Created times are read as UTC and printed in the device zone by
                            // mImportDateFormat. On a device at UTC-5, a time of 18:00:00 shows as
                            // "@ 01:00 PM". Only a ParseException is caught here; then the date
                            // text is not set, and the import is still added.
                            mParseDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            date = mParseDateFormat.parse(importResult.getCreated());
                            String formattedDate = mImportDateFormat.format(date);
                            importResult.setDateText(formattedDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The imports list is built in reverse server order, the same way as the
                        // orders list.
                        myImports.add(importResult);
                    }
                    importsAdapter.notifyDataSetChanged();
                }
                loading.dismiss();
            }

            @Override
            public void onFailure(Call<ArrayList<Import>> call, Throwable t) {
                tvNoData.setText(R.string.no_imports_found);
                emptyLayout.setVisibility(View.VISIBLE);
                importsList.setVisibility(View.GONE);
                loading.dismiss();
            }
        });

    }

    @Override
    public void onItemClick(int index) {
        // The order goes to OrderDetailsActivity as Gson JSON. The request code lets
        // onActivityResult send its RESULT_OK to an orders reload.
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        intent.putExtra("my_order", new Gson().toJson(myOrders.get(index)));
        startActivityForResult(intent, EXTRA_DIAGNOSTIC_ACTIVITY);
    }

    @Override
    public void onImportItemClick(int index) {
        // The import goes as JSON under the key ImportTestResultsActivity decodes, and the history
        // flag marks that it was opened from this list.
        Intent importDetailActivity = new Intent(this, ImportTestResultsActivity.class);
        importDetailActivity.putExtra("import_test_result", new Gson().toJson(myImports.get(index)));
        importDetailActivity.putExtra(EXTRA_IS_FROM_ORDER_HISTORY, true);
        startActivityForResult(importDetailActivity, EXTRA_IMPORT_ACTIVITY);

    }

    @Override
    public void onLeftIconClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

    @Override
    public void onBackPressed() {
        // When this screen is the only one in its task, MainActivity is started first, so leaving
        // this screen lands on it.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        // RESULT_OK is set only when an order changed during this visit; an import cancel does not
        // set it.
        if (isOrderUpdated) {
            setResult(RESULT_OK);
        }
        SafeApp.setIsFromOrderHistory(false);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An order change sets both flags and reloads orders even if that tab is showing. An
        // import change only forces a reload of the imports tab.
        if (requestCode == EXTRA_DIAGNOSTIC_ACTIVITY && resultCode == RESULT_OK) {
            isNeedRefresh = true;
            isOrderUpdated = true;
            refreshOrders();
        } else if (requestCode == EXTRA_IMPORT_ACTIVITY && resultCode == RESULT_OK) {
            isNeedRefresh = true;
            refreshImports();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Request codes that tell the two detail screens apart in onActivityResult.
     */
    private static final int EXTRA_DIAGNOSTIC_ACTIVITY = 1001;
    private static final int EXTRA_IMPORT_ACTIVITY = 1002;
}
