/*
 * Lets the user choose a state before searching for a physician to import results from. onCreate
 * builds the views, then fetches every state from the API into the shared `states` list that backs
 * a RecyclerView. The search box filters that list on each keystroke. The current-location row
 * asks LocationHelper for an address, which AppUtil matches against the same list and reports to
 * `onStateSelectedListener`. The physician button re-shows the state picker, the clinic and lab
 * buttons show a "Coming soon" dialog, and the bottom description row opens LearnMoreActivity.
 */
package org.quavero.app.safe.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.physician.SelectPhysicianActivity;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.adapters.StatesAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.api.ApiCallManagerReceiver;
import org.quavero.app.safe.db.entity.State;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.OnStateSelectedListener;
import org.quavero.app.safe.models.GeoLocationData;
import org.quavero.app.safe.ui.CustomEditText;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.LocationHelper;

public class ImportResultsActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {

    /**
     * Request code checked in onActivityResult; only a RESULT_OK coming back with this code closes
     * this screen.
     */
    private static final int TUTORIAL_ACT = 1001;
    private LinearLayout pickStateLayout;
    private RelativeLayout stepTwoLayout;
    CustomEditText searchText;
    /**
     * Master list, filled once by the getAllStates success callback; filtering copies matches into
     * new lists and never removes from this one, so clearing the search can show it again in full.
     */
    private final ArrayList<State> states = new ArrayList<>();
    /**
     * Replaced by a new adapter on every search change, so the API callback notifies whichever
     * adapter the field holds when the response arrives.
     */
    private StatesAdapter adapter;
    private TextView mNoStateFoundTv;
    /** The state found from the current location opens the physician search, as a tap on its row does. */
    private final OnStateSelectedListener onStateSelectedListener = state -> startActivity(new Intent(this,
            SelectPhysicianActivity.class).putExtra("extra_state", state).putExtra("flow", "import_flow"));
    private ImageView imgCross;
    private RelativeLayout currentLocationLayout;
    private LocationHelper mLocationHelper;
    private Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_results);
        initViews();
        initLocationHelper();
        // A missing extra counts as false, so the app-wide order-history flag is cleared unless
        // the caller explicitly passed true.
        if(!getIntent().getBooleanExtra("is_coming_from_order",false)){
            SafeApp.setIsFromOrderHistory(false);
        }
        // The dialog is dismissed on success and on failure; on failure `states` stays empty and
        // pickStateLayout is not made visible here.
        final LoadingProgressDialog mLoadingDialog = LoadingProgressDialog.show(ImportResultsActivity.this);
        APIUtils.getAllStates(new ApiCallManagerReceiver() {
            @Override
            public void success(Object object) {
                // The receiver hands back a plain Object, and the cast assumes it is a
                // List<State>.
                states.addAll((List<State>) object);
                adapter.notifyDataSetChanged();
                pickStateLayout.setVisibility(View.VISIBLE);
                mLoadingDialog.dismiss();
            }

            @Override
            public void failure(Object object) {
                mLoadingDialog.dismiss();
            }
        }, getApplicationContext());

        stepTwoLayout.setVisibility(View.GONE);
        // Location lookup runs only on this explicit tap, never on its own when the screen opens.
        currentLocationLayout.setOnClickListener((view) -> onCurrentLocationClicked());
    }
    private void initViews() {
        stepTwoLayout = findViewById(R.id.step_two_layout);
        stepTwoLayout.setVisibility(View.GONE);
        TextView query, address;
        query=findViewById(R.id.physicianBtn);
        address=findViewById(R.id.clinicBtn);
        TextView email=findViewById(R.id.labBtn);
        imgCross=findViewById(R.id.img_cross);
        imgCross.setOnClickListener(this);
        searchText=findViewById(R.id.txt_search_bar);
        currentLocationLayout = findViewById(R.id.layout_current_location);
        currentLocationLayout.setVisibility(View.VISIBLE);
        RecyclerView statesRecyclerView = findViewById(R.id.statesRecyclerView);
        // Only onTextChanged does work, so the list is refiltered on every character typed,
        // deleted or cleared.
        searchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Any non-empty text filters, even text that is only spaces: "  " trims to "",
                // which every name contains, so all states are listed.
                if(searchText.getText() != null && searchText.getText().toString().length()>0){
                    imgCross.setVisibility(View.VISIBLE);
                    ArrayList<State> lstCountryFiltered = new ArrayList<>();
                    // Case-insensitive match on state or country name
                    String query = searchText.getText().toString().trim().toLowerCase();
                    // Example: typing " Tex" gives the query "tex", which keeps a state named
                    // "Texas" and also any state whose country name contains "tex".
                    for (int i = 0; i < states.size(); i++) {
                        if (states.get(i).getName().toLowerCase().contains(query)
                                || states.get(i).getCountryName().toLowerCase().contains(query)) {
                            lstCountryFiltered.add(states.get(i));
                        }
                    }

                    // A fresh adapter over the filtered copy is set instead of changing `states`,
                    // keeping the master list intact.
                    adapter = new StatesAdapter(ImportResultsActivity.this, lstCountryFiltered,"import_flow");
                    statesRecyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // The "no state found" label shows only when the filter matched nothing.
                    if (lstCountryFiltered.size() == 0) {
                        mNoStateFoundTv.setVisibility(View.VISIBLE);
                    } else {
                        mNoStateFoundTv.setVisibility(View.GONE);
                    }
                }
                else{
                    imgCross.setVisibility(View.GONE);
                    mNoStateFoundTv.setVisibility(View.GONE);
                    // Empty text restores an adapter over the full master list and hides the clear
                    // icon and empty label.
                    adapter = new StatesAdapter(ImportResultsActivity.this, states,"import_flow");
                    statesRecyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        HeaderView headerView = findViewById(R.id.header_view);
        RelativeLayout layout = findViewById(R.id.relativesearchcontainer);
        layout.setVisibility(View.VISIBLE);
        pickStateLayout = findViewById(R.id.pickStateLayout);
        headerView.setActionBarListener(this);
        query.setOnClickListener(this);
        address.setOnClickListener(this);
        email.setOnClickListener(this);
        findViewById(R.id.linear_bottom_desc).setOnClickListener(this);
        headerView.setBackground(ContextCompat.getColor(ImportResultsActivity.this, R.color.profile_pic_red));
        headerView.setTitleTextColor(ContextCompat.getColor(ImportResultsActivity.this, R.color.white));
        headerView.setLeftIcon(R.drawable.ic_white_back);
        headerView.setHeaderLineVisiblity(View.GONE);
        adapter = new StatesAdapter(this, states,"import_flow");
        statesRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        statesRecyclerView.setAdapter(adapter);
        // This is assigned after the watcher is attached, which is safe because the watcher runs
        // only on later text changes.
        mNoStateFoundTv = findViewById(R.id.tv_no_state_found);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Returns from step two to the state picker.
            case R.id.physicianBtn:
                stepTwoLayout.setVisibility(View.GONE);
                pickStateLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.clinicBtn:
                showAlertDialog("Please check back soon to search for your test results by clinic.");
                break;

            case R.id.labBtn:
                showAlertDialog("Please check back soon to search for your test results by lab.");
                break;

            case R.id.linear_bottom_desc:
                startActivity(new Intent(ImportResultsActivity.this, LearnMoreActivity.class));
                break;

            case R.id.img_cross:
                // Clearing the text fires the watcher, which already hides the icon and restores
                // the full list; the next line repeats the hide.
                searchText.setText("");
                imgCross.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onLeftIconClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {
    }

    private void showAlertDialog(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).setTitle("Coming soon").setMessage(message)
                .setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss()).show();
        // Button colours are changed after show(), because an AlertDialog's buttons exist only
        // once it is shown.
        AppUtil.updateDialogButtonColor(dialog, ImportResultsActivity.this);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other code or result falls through to the base handling only.
        if (requestCode == TUTORIAL_ACT && resultCode == Activity.RESULT_OK) {
            onBackPressed();
        }
    }

    private void initLocationHelper() {
        mLocationHelper = new LocationHelper(new LocationHelper.LocationListener() {
            @Override
            public void onLocationReceived(GeoLocationData locationData) {
                // Results without a formatted address are ignored. The `states` list is passed as
                // it is now, so a lookup made before the API call returns sees an empty list.
                if (locationData != null && locationData.getFormattedAddress() != null) {
                    AppUtil.checkUserCountryFromCurrentLocation(ImportResultsActivity.this, locationData, geocoder, states, onStateSelectedListener);
                }
            }

            @Override
            public void onLatLongReceived(double latitude, double longitude) {

            }
        }, this);
        // Created during onCreate, before the location row can be tapped, so the listener never
        // sees it unset in normal use.
        geocoder = new Geocoder(this);
    }

    private void onCurrentLocationClicked() {
        // When offline, a toast is shown and no location request is made.
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mLocationHelper != null) mLocationHelper.getCurrentLocation(this);
    }

}
