/*
 * Lets the user pick a testing facility from a list and a map, then opens FacilityDetailsActivity
 * for the chosen one. On create it reads the reschedule flag and schedule data from the launching
 * intent, builds the views and asks for the device location. That location, a picked place
 * prediction and the search bar text all feed searchFacilities, which fills the shared facilities
 * list, swaps the list adapter and redraws the map markers. The map and the location arrive
 * asynchronously in either order, so each map use checks mMap and onMapReady draws whatever is
 * already known. When launched from checkout, a RESULT_OK from the details screen is passed back
 * and this screen finishes.
 */
package org.quavero.app.safe.activities.facility;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.Iterator;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.adapters.FacilitiesListAdapter;
import org.quavero.app.safe.adapters.LocationsAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.firebase.analytics.OtherEventType;
import org.quavero.app.safe.helpers.FBEventsHandler;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.SearchFacilityRequest;
import org.quavero.app.safe.models.SearchedLocation;
import org.quavero.app.safe.models.appointment.ScheduleTestingData;
import org.quavero.app.safe.models.facility.Facility;
import org.quavero.app.safe.models.facility.FacilityRes;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class SelectFacilityActivity extends BaseActivity implements OnMapReadyCallback, FacilitiesListAdapter.OnItemClickListener, ActionBarListener, LocationsAdapter.OnItemClickListener, View.OnClickListener, GoogleMap.OnInfoWindowClickListener {
    /**
     * Request code matched in onRequestPermissionsResult to tell this location request apart from
     * others the activity may receive.
     */
    private static final int PERMISSION_REQ_LOCATION = 20;
    /**
     * Request code for the details screen, used only on the checkout path; onActivityResult
     * matches it before relaying the result.
     */
    private static final int RESULT_CODE_FACILITY_DETAILS = 4410;
    /**
     * Backing list shared by facilitiesAdapter and addFacilityMarkers; it is cleared and refilled
     * in place so the adapter keeps seeing the same instance and list positions match onItemClick
     * indexes.
     */
    private ArrayList<Facility> facilities = new ArrayList<>();
    /**
     * Place predictions shown by locationsAdapter; onLocationItemClick indexes into it by adapter
     * position.
     */
    private ArrayList<SearchedLocation> arrayLocations = new ArrayList<>();
    private FacilitiesListAdapter facilitiesAdapter;
    private RecyclerView facilitiesView;
    private GeoDataClient mGeoDataClient;
    /**
     * Null until onMapReady runs, which is why every map call in the search callbacks is guarded.
     */
    private GoogleMap mMap;
    private ScheduleTestingData scheduleTestingData;
    private EditText editSearchBar;
    private LinearLayout filterContainer;
    private Location currentLocation;
    /**
     * Coordinates sent with each facility search; set from the device's last location or from a
     * picked prediction, and null when neither is known.
     */
    private LatLng currentLatLng;
    private View imgCross;
    private LocationsAdapter locationsAdapter;
    private TextView txtNoResultFound, searchText;
    private boolean isReschedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_facility_map);
        isReschedule = getIntent().getBooleanExtra("is_reschedule_order", false);
        scheduleTestingData = getIntent().getParcelableExtra("schedule_testing_data");
        // Views must exist before findCurrentLocation, because its callback can reach
        // searchFacilities, which reads editSearchBar and the list views.
        initViews();
        findCurrentLocation();

        // Construct a GeoDataClient.
        mGeoDataClient = Places.getGeoDataClient(this);
    }

    /**
     * Without the permission this only asks for it and returns; onRequestPermissionsResult then
     * calls back here or searches without coordinates. With the permission it takes the last known
     * location, which may be null.
     */
    private void findCurrentLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQ_LOCATION);
        } else {
            // Get current location
            FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            // The listener is tied to this activity, so it is dropped if the activity stops before
            // the location arrives.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                if (location != null) {
                    currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    setCurrentLocOnMap();
                }
                // The search runs even when no location was known, so the request then carries no
                // coordinates and may fall back to the state code.
                searchFacilities();
            });
        }
    }

    /**
     * Draws the pointer marker at currentLatLng and zooms the camera to level 12 there.
     */
    private void setCurrentLocOnMap() {
        // The location may arrive before the map is ready
        if (currentLatLng != null && mMap != null) {
            mMap.addMarker(new MarkerOptions().position(currentLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pointer)));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 12.0f));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When granted, findCurrentLocation is called again and now takes its location branch;
        // when denied or cancelled, facilities are searched without coordinates.
        if (requestCode == PERMISSION_REQ_LOCATION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                findCurrentLocation();
            } else {
                // permission denied
                searchFacilities();
            }
        }
    }

    private void initViews() {
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReady is called later with the GoogleMap.
        mapFragment.getMapAsync(this);

        facilitiesView = findViewById(R.id.searchFacilitiesListRecyclerView);
        HeaderView headerView = findViewById(R.id.header_view);
        filterContainer = findViewById(R.id.filter_panel);
        editSearchBar = findViewById(R.id.txt_search_bar);
        txtNoResultFound = findViewById(R.id.txt_no_result_found);
        imgCross = findViewById(R.id.img_cross);

        facilitiesView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        facilitiesAdapter = new FacilitiesListAdapter(this, facilities, this);
        locationsAdapter = new LocationsAdapter(this, arrayLocations, this, false);

        // The list starts on the empty locations adapter; searchFacilities swaps in
        // facilitiesAdapter once results arrive.
        facilitiesView.setAdapter(locationsAdapter);

        findViewById(R.id.txt_free_clinic).setOnClickListener(this);
        imgCross.setOnClickListener(this);

        headerView.setActionBarListener(this);

        // The watcher shows the clear icon while typing and reruns the search when the text is
        // emptied.
        editSearchBar.addTextChangedListener(searchTextWatcher);
        setEditorActionListener(editSearchBar);
        // Logs the checkout-initiated event each time the screen's views are built.
        FBEventsHandler.getFBEventsLogger(this).logEvent("fb_mobile_initiated_checkout");
    }

    /**
     * Binds the keyboard search action and ties the bottom sheet to the search bar's focus.
     */
    private void setEditorActionListener(EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // On the search action the facility search runs, the keyboard is hidden and focus is
            // cleared; clearing focus fires the focus listener below, which collapses the sheet.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchFacilities();
                AppUtil.hideSoftKeyboard(this, getCurrentFocus());
                editText.clearFocus();
                return true;
            }
            return false;
        });

        // initiate the behavior of the bottom sheet
        BottomSheetBehavior mSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        // Focus expands the bottom sheet so the list is visible while typing; losing focus
        // collapses it again.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                mSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // If the location or the search results arrived before the map, their markers were
        // skipped, so they are drawn here.
        mMap = googleMap;
        // Info window clicks on facility markers open the details screen through
        // onInfoWindowClick.
        mMap.setOnInfoWindowClickListener(this);

        // Add a marker at the default position and move the camera
        LatLng defaultLatLng = new LatLng(37.7894410, -122.407720);
        // The default marker is not kept anywhere; the first mMap.clear() in a search callback
        // removes it.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 12.0f));
        mMap.addMarker(new MarkerOptions().position(defaultLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pointer)));
        // Facilities fetched before the map was ready are drawn now, then setCurrentLocOnMap
        // animates last, so the camera ends on the current location when one is known and on the
        // default point otherwise.
        addFacilityMarkers();
        setCurrentLocOnMap();
    }

    /**
     * Adds one marker per facility, titled with its name and address, and tags it with the
     * Facility so onInfoWindowClick can read it back; callers must have a non-null mMap.
     */
    private void addFacilityMarkers() {
        for (Facility facility : facilities) {
            LatLng facilityLatLng = new LatLng(facility.getLatitude(), facility.getLongitude());
            mMap.addMarker(new MarkerOptions().position(facilityLatLng).title(facility.getName())
                    .snippet(facility.getAddress1())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)))
                    .setTag(facility);
        }
    }

    /**
     * Fetches place predictions for the given text and shows them in the list; when offline it
     * returns without any message.
     */
    private void searchLocations(String newText) {
        if (!AppUtil.isConnectedToInternet(this)) {
            return;
        }
        // Get auto complete locations
        mGeoDataClient.getAutocompletePredictions(newText, null, null)
                .addOnSuccessListener(new OnSuccessListener<AutocompletePredictionBufferResponse>() {
                    @Override
                    public void onSuccess(AutocompletePredictionBufferResponse autocompletePredictions) {
                        Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();

                        // arrayLocations is cleared only when new predictions exist; with none,
                        // the old entries stay while the list is hidden and the no-result text
                        // shows.
                        if (iterator.hasNext()) {
                            arrayLocations.clear();

                            while (iterator.hasNext()) {
                                AutocompletePrediction myPlace = iterator.next();
                                SearchedLocation location = new SearchedLocation();
                                // Each prediction keeps its full text as the label and its place
                                // id, which onLocationItemClick later resolves to coordinates.
                                location.setPlaceName(myPlace.getFullText(null).toString());
                                location.setPlaceId(myPlace.getPlaceId());
                                arrayLocations.add(location);
                            }
                            // Show locations on list
                            facilitiesView.setVisibility(View.VISIBLE);
                            showHideNoResultFound(false);

                            facilitiesView.setAdapter(locationsAdapter);
                            showHideNoResultFound(false);
                            locationsAdapter.notifyDataSetChanged();
                        } else {
                            facilitiesView.setVisibility(View.GONE);
                            showHideNoResultFound(true);
                        }
                        // Predictions live in a data buffer that must be released; it runs after
                        // the strings were copied out, since buffer entries cannot be read after
                        // release.
                        autocompletePredictions.release();
                    }
                });
    }

    // Call default facility search API
    private void searchDefaultFacilities() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_network_not_available), Toast.LENGTH_SHORT).show();
            return;
        }
        facilities.clear();
        LoadingProgressDialog progressDialog = LoadingProgressDialog.show(this);
        APIUtils.searchDefaultFacilities(scheduleTestingData != null && !TextUtils.isEmpty(scheduleTestingData.getStateCode()) ? scheduleTestingData.getStateCode() : "", 0, 50, new Callback<ArrayList<Facility>>() {
            @Override
            public void onResponse(Call<ArrayList<Facility>> call, Response<ArrayList<Facility>> response) {
                progressDialog.dismiss();
                ArrayList<Facility> facilityList = response.body();
                // A null body or an empty list both count as no results; facilities was already
                // emptied before the request.
                if (facilityList == null || facilityList.size() == 0) {
                    facilitiesView.setVisibility(View.GONE);
                    showHideNoResultFound(true);
                } else {
                    // Show facilities on list
                    facilitiesView.setVisibility(View.VISIBLE);
                    showHideNoResultFound(false);
                    facilities.clear();
                    facilities.addAll(facilityList);

                    facilitiesView.setAdapter(facilitiesAdapter);
                    // Distance is hidden here because this request sends no coordinates.
                    facilitiesAdapter.isToShowDistance(false);
                    facilitiesAdapter.notifyDataSetChanged();

                    if (mMap != null) {
                        mMap.clear();
                        addFacilityMarkers();
                        // The camera moves to the first facility at zoom 12.
                        if (facilities.size() > 0) {
                            Facility facility = facilities.get(0);
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(facility.getLatitude(),
                                    facility.getLongitude()), 12.0f));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Facility>> call, Throwable t) {
                // On failure only the dialog is dismissed; the list and map keep their previous
                // contents.
                progressDialog.dismiss();
            }
        });
    }

    private void showHideNoResultFound(boolean isToShow) {
        txtNoResultFound.setVisibility(isToShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Logs the selection to Firebase, AppsFlyer and Segment, sending user id 0 when no user is
     * signed in, then opens the facility at that position in facilities.
     */
    @Override
    public void onItemClick(int Pos) {
        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.LabOrderFacilitySelected);
        AppsFlyerLib.getInstance().trackEvent(this, FirebaseEventType.LabOrderFacilitySelected.getTitle(), null);
        SafeApp.sendSegmentAnalytics(this, FirebaseEventType.LabOrderFacilitySelected.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
        openFacilityDescription(facilities.get(Pos));
    }

    /**
     * Sends facility analytics with the current user's email and names, then opens the details
     * screen with the schedule data carrying the selected facility.
     */
    private void openFacilityDescription(Facility facility) {
        // Send facility analytics
        Properties properties = new Properties();
        properties.putValue("userId", SafeApp.getCurrentUser().getEmail());
        properties.putValue("First Name", SafeApp.getCurrentUser().getFirstName());
        properties.putValue("Last Name", SafeApp.getCurrentUser().getLastName());
        properties.putValue(OtherEventType.FACILITY.getTitle(), true);
        SafeApp.sendSegmentAnalytics(this, OtherEventType.FACILITY.getTitle(), properties);

        // The schedule data is read from the launching intent again here, not from the field.
        ScheduleTestingData scheduleTestingData = getIntent().getParcelableExtra("schedule_testing_data");
        // A new booking needs schedule data: without it a toast is shown, the back stack is
        // cleared down to MainActivity and this screen closes. A reschedule continues with fresh
        // empty data instead.
        if (!isReschedule && scheduleTestingData == null) {
            Toast.makeText(this, R.string.get_tested_data_null_error, Toast.LENGTH_SHORT).show();
            clearBackStack(MainActivity.class);
            finish();
            return;
        }
        Intent intent = new Intent(this, FacilityDetailsActivity.class);
        if (scheduleTestingData == null) {
            scheduleTestingData = new ScheduleTestingData();
        }
        intent.putExtra("is_reschedule_order", isReschedule);
        intent.putExtra("reschedule_order_order_no", getIntent().getStringExtra("reschedule_order_order_no"));
        // The value returned by setSelectedFacility is what travels to the details screen as the
        // schedule data.
        intent.putExtra("schedule_testing_data", scheduleTestingData.setSelectedFacility(facility));
        // Passes on whether the list currently shows distances: true after searchFacilities fills
        // it, false after searchDefaultFacilities.
        intent.putExtra("is_to_show_distance", facilitiesAdapter.getIsToShowDistance());
        // On the checkout path the details screen is started for a result, so onActivityResult can
        // pass its RESULT_OK back up.
        if (getIntent().getBooleanExtra("extra_is_from_checkout", false)) {
            intent.putExtra("extra_is_from_checkout", true);
            startActivityForResult(intent, RESULT_CODE_FACILITY_DETAILS);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

    @Override
    public void onLeftIconClicked(View view) {
        // The header's left icon acts as the back button.
        onBackPressed();
    }


    @Override
    public void onLocationItemClick(int Pos) {
        // Resolves the chosen prediction's place id to coordinates, replacing any device location
        // in currentLatLng, and reruns the facility search around it; a failed lookup changes
        // nothing.
        String placeId = arrayLocations.get(Pos).getPlaceId();
        mGeoDataClient.getPlaceById(placeId).addOnCompleteListener(new OnCompleteListener<PlaceBufferResponse>() {
            @Override
            public void onComplete(@NonNull Task<PlaceBufferResponse> task) {
                if (task.isSuccessful()) {
                    PlaceBufferResponse places = task.getResult();
                    // Only the first place in the buffer is used.
                    currentLatLng = places.get(0).getLatLng();
                    searchFacilities();
                    // The place buffer is released after the LatLng was read, and after
                    // searchFacilities was started.
                    places.release();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The clear icon empties the search bar and reruns the search, so only the coordinates and
        // the state code drive it.
        if (v == imgCross) {
            editSearchBar.setText("");
            searchFacilities();
        }
        // This option only shows a coming-soon toast.
        if (v.getId() == R.id.txt_free_clinic) {
            Toast.makeText(this, getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
        }
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The first character makes the clear icon visible; nothing here hides it again.
            if (s.toString().length() > 0 && imgCross.getVisibility() == View.GONE) {
                imgCross.setVisibility(View.VISIBLE);
            } else if (s.toString().length() == 0 && imgCross.getVisibility() == View.VISIBLE) {
                searchFacilities();
            }
        }
    };

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The info window is closed before leaving; the tag is the Facility set in
        // addFacilityMarkers, while the pointer markers have no title and so open no info window.
        marker.hideInfoWindow();
        openFacilityDescription((Facility) marker.getTag());
    }

    /**
     * Empties the facility list, refreshes the adapter and shows the no-result text in place of
     * the list.
     */
    private void onErrorSearch() {
        facilities.clear();
        //Show no facility found
        facilitiesAdapter.notifyDataSetChanged();
        facilitiesView.setVisibility(View.GONE);
        showHideNoResultFound(true);
    }


    private Handler handler;
    private Runnable runnable;

    /**
     * Posts a facility search for the search bar text, currentLatLng and, when the term is empty,
     * the schedule's state code, then fills the list and map from the first page of results; when
     * offline it returns without any message.
     */
    private void searchFacilities() {
        if (!AppUtil.isConnectedToInternet(this)) {
            return;
        }
        LoadingProgressDialog progressDialog = LoadingProgressDialog.show(this);
        // The term is captured once; the callback reuses it to choose where the camera goes and in
        // the error log.
        String term = editSearchBar.getText().toString();
        SearchFacilityRequest facilityRequest = new SearchFacilityRequest();
        if (!TextUtils.isEmpty(term)) {
            facilityRequest.setTerm(term);
        }
        if (currentLatLng != null) {
            facilityRequest.setLatitude(currentLatLng.latitude);
            facilityRequest.setLongitude(currentLatLng.longitude);
        }
        // The state is sent only with an empty term. For example, an empty term with state code
        // set and a known location sends coordinates plus state, while the term "clinic" sends the
        // term and coordinates but no state.
        if (TextUtils.isEmpty(term) && scheduleTestingData != null && !TextUtils.isEmpty(scheduleTestingData.getStateCode())) {
            facilityRequest.setState(scheduleTestingData.getStateCode());
        }
        // Only the first page of up to 50 facilities is requested; no further pages are fetched.
        facilityRequest.setPageNumber(0);
        facilityRequest.setPageSize(50);
        APIUtils.searchFacilities(facilityRequest, new Callback<FacilityRes>() {
            @Override
            public void onResponse(Call<FacilityRes> call, Response<FacilityRes> response) {
                progressDialog.dismiss();
                FacilityRes body = response.body();
                // A null body is treated the same as an empty result list.
                ArrayList<Facility> facilityList = body != null ? body.getData() : null;
                if (facilityList == null || facilityList.size() == 0) {
                    //Show no facility found
                    facilitiesView.setVisibility(View.GONE);
                    showHideNoResultFound(true);
                    facilities.clear();
                    facilitiesAdapter.notifyDataSetChanged();
                    if (mMap != null) {
                        // clear removes every marker, including the default and pointer markers,
                        // so the pointer is drawn again just below.
                        mMap.clear();
                    }
                    // With no results, the pointer is drawn again and the camera still moves to the
                    // searched location, if there is one.
                    if (mMap != null && currentLatLng != null) {
                        setCurrentLocOnMap();
                    }
                } else {
                    // Show facilities on list
                    facilitiesView.setVisibility(View.VISIBLE);
                    showHideNoResultFound(false);
                    facilities.clear();
                    facilities.addAll(facilityList);

                    facilitiesView.setAdapter(facilitiesAdapter);
                    // Distances are shown because this request may carry coordinates.
                    facilitiesAdapter.isToShowDistance(true);
                    facilitiesAdapter.notifyDataSetChanged();

                    if (mMap != null) {
                        mMap.clear();
                        addFacilityMarkers();
                        if (facilities.size() > 0) {
                            Facility facility = facilities.get(0);
                            // With no term and a known location the camera goes back to that
                            // location; otherwise it goes to the first facility. For example, an
                            // empty term after a place was picked centres on the picked place,
                            // while the term "clinic" centres on the first result.
                            if (TextUtils.isEmpty(term) && currentLatLng != null) {
                                setCurrentLocOnMap();
                            } else {
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(facility.getLatitude(),
                                        facility.getLongitude()), 12.0f));
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FacilityRes> call, Throwable t) {
                // On failure the list is hidden and the no-result text shown, but facilities and
                // the map markers keep their previous contents.
                progressDialog.dismiss();
                facilitiesView.setVisibility(View.GONE);
                showHideNoResultFound(true);
                Timber.e(t, "Error while searching for facilities: %s", term);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful details result on the checkout path is relayed; this screen then
        // closes, passing the same data back to its own caller.
        if (requestCode == RESULT_CODE_FACILITY_DETAILS && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
