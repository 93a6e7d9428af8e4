/*
 * Keeps two result lists, one for the app's physician search and one for Google place predictions.
 * Tapping the add-provider link swaps the RecyclerView adapter between them, and isManualSearch
 * then routes the search button to the places call. A tapped place goes through chained calls:
 * place details, provider types, then adding the unverified provider. It ends on the details
 * screen in the My physicians flow, or on the import screen after a pending-request check. A
 * progress dialog is handed from call to call and dismissed by the last reply of its chain.
 */
package org.quavero.app.safe.activities.physician;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.adapters.ManualPhysicianAdapter;
import org.quavero.app.safe.adapters.PhysiciansAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.api.GooglePlaceAPIInterface;
import org.quavero.app.safe.db.entity.State;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.OnItemClickListener;
import org.quavero.app.safe.models.AddPhysician;
import org.quavero.app.safe.models.UnverifiedProviderResponse;
import org.quavero.app.safe.models.google.AddressComponent;
import org.quavero.app.safe.models.google.GoogleDoctorData;
import org.quavero.app.safe.models.physician.PendingPhysicianRequest;
import org.quavero.app.safe.models.physician.Physician;
import org.quavero.app.safe.models.physician.PhysicianResponse;
import org.quavero.app.safe.models.physician.google.GooglePlaceResponse;
import org.quavero.app.safe.models.physician.google.Prediction;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import timber.log.Timber;

/**
 * Finds a physician in the chosen state ("extra_state"). In the import flow a tap on a physician
 * goes to the import screen through PhysiciansAdapter; from My physicians ("is_from_my_physician")
 * it opens the details, where the physician is added, and RESULT_OK goes back. A provider that the
 * search does not know is looked up with Google places and added as an unverified provider.
 */
public class SelectPhysicianActivity extends BaseActivity implements ActionBarListener, OnItemClickListener {

    /**
     * Sent as the key with both places requests: autocomplete and details.
     */
    private static final String GOOGLE_API_KEY = "YOUR_API_KEY";
    /**
     * Tags the details screen, so onActivityResult reacts only to that screen's result.
     */
    private static final int REQ_CODE_PHYSICIAN_DETAILS = 12;

    /**
     * Final and filled in place, and shared with PhysiciansAdapter. The adapter is only told to
     * refresh and never receives a different list.
     */
    private final ArrayList<Physician> physicians = new ArrayList<>();
    /**
     * Filled in place the same way and shared with the ManualPhysicianAdapter made in
     * onAddProviderClicked.
     */
    private final ArrayList<Prediction> predictions = new ArrayList<>();
    /**
     * The member's saved physicians; used only to mark a physician as already added or primary
     * when its details open.
     */
    private ArrayList<Physician> myPhysicians;
    private State state;
    /**
     * Either PhysiciansAdapter.MY_PHYSICIAN_FLOW or whatever the caller passed as "flow".
     * addProvider tests it to choose the next screen.
     */
    private String flow;
    /**
     * Set only by the add-provider link and never cleared, so this screen does not return to the
     * physician search.
     */
    private boolean isManualSearch;
    private EditText searchText;
    private RecyclerView list;
    private PhysiciansAdapter physiciansAdapter;
    private GooglePlaceAPIInterface googlePlaces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_physician);
        state = getIntent().getParcelableExtra("extra_state");
        boolean isFromMyPhysician = getIntent().getBooleanExtra("is_from_my_physician", false);
        flow = isFromMyPhysician ? PhysiciansAdapter.MY_PHYSICIAN_FLOW : getIntent().getStringExtra("flow");
        myPhysicians = getIntent().getParcelableArrayListExtra(MyPhysiciansActivity.EXTRA_MY_PHYSICIANS);
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        searchText = findViewById(R.id.et_search);
        list = findViewById(R.id.physicians_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Without a listener the adapter itself opens the import screen for the tapped physician.
        physiciansAdapter = new PhysiciansAdapter(this, physicians, flow, isFromMyPhysician ? this : null);
        list.setAdapter(physiciansAdapter);
        findViewById(R.id.btn_search).setOnClickListener(v -> onSearchClicked());
        findViewById(R.id.txt_add_provider).setOnClickListener(this::onAddProviderClicked);
        // An empty term fills the list on open. state must have been passed, since its two-letter
        // code goes into each physician search.
        searchPhysicians("");
    }

    @Override
    public void onLeftIconClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View v) {
    }

    private void onSearchClicked() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        String term = searchText.getText().toString().trim();
        // The same trimmed term feeds whichever search mode is active.
        if (isManualSearch) {
            searchPlaces(term);
        } else {
            searchPhysicians(term);
        }
    }

    /**
     * Switches the search to Google places; a tapped place is then added as a new provider.
     */
    private void onAddProviderClicked(View view) {
        // The link is hidden, so manual mode is entered once. The physician results stay in their
        // list but are no longer displayed.
        isManualSearch = true;
        view.setVisibility(View.GONE);
        searchText.setText("");
        searchText.setHint("Provider name and city");
        // Taps on places go to onPlaceClicked rather than onItemClick.
        list.setAdapter(new ManualPhysicianAdapter(this, predictions, flow, this::onPlaceClicked));
    }

    private void searchPhysicians(String term) {
        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        APIUtils.searchPhysicians(term, state.getTwoLetterCode(), null, 0, 50, new Callback<PhysicianResponse>() {
            @Override
            public void onResponse(Call<PhysicianResponse> call, Response<PhysicianResponse> response) {
                dialog.dismiss();
                // Each reply replaces the whole list. A null body, data or found list leaves it
                // empty rather than keeping the earlier results.
                physicians.clear();
                if (response.body() != null && response.body().getData() != null
                        && response.body().getData().getFoundPhysicians() != null) {
                    physicians.addAll(response.body().getData().getFoundPhysicians());
                }
                physiciansAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<PhysicianResponse> call, Throwable t) {
                // The list is cleared only in onResponse, so on failure the earlier results stay
                // shown.
                dialog.dismiss();
                Toast.makeText(SelectPhysicianActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * From My physicians: the details screen shows whether the physician is already a favorite or
     * the primary one.
     */
    @Override
    public void onItemClick(int position) {
        // The position indexes physicians, because only PhysiciansAdapter is given this listener.
        openPhysicianDetails(physicians.get(position));
    }

    private void openPhysicianDetails(Physician physician) {
        Physician saved = null;
        // Matched by id. The loop does not stop early, so with duplicate ids the last match sets
        // the primary flag.
        for (Physician myPhysician : myPhysicians) {
            if (myPhysician.getId() == physician.getId()) {
                saved = myPhysician;
            }
        }
        Intent intent = new Intent(this, PhysicianDetailsActivity.class);
        intent.putExtra("extra_physician", physician);
        // Example: a saved match whose isPrimary is true sends true for both flags; no match sends
        // false for both.
        intent.putExtra(PhysicianDetailsActivity.IS_PHYSICIAN_ALREADY_ADDED, saved != null);
        intent.putExtra(PhysicianDetailsActivity.IS_PHYSICIAN_ALREADY_PRIMARY, saved != null && saved.isPrimary());
        startActivityForResult(intent, REQ_CODE_PHYSICIAN_DETAILS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success on the details screen closes this screen too, passing RESULT_OK to the screen
        // that opened it.
        if (requestCode == REQ_CODE_PHYSICIAN_DETAILS && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private GooglePlaceAPIInterface getGooglePlaces() {
        if (googlePlaces == null) {
            googlePlaces = new Retrofit.Builder()
                    .baseUrl(System.getProperty("safe.google.url", "https://maps.googleapis.com/maps/api/") + "place/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(GooglePlaceAPIInterface.class);
        }
        return googlePlaces;
    }

    private void searchPlaces(String term) {
        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        getGooglePlaces().getDoctorsList(GOOGLE_API_KEY, term).enqueue(new Callback<GooglePlaceResponse>() {
            @Override
            public void onResponse(Call<GooglePlaceResponse> call, Response<GooglePlaceResponse> response) {
                dialog.dismiss();
                predictions.clear();
                if (response.body() != null && response.body().getPredictions() != null) {
                    predictions.addAll(response.body().getPredictions());
                }
                // Only reached in manual mode, so the adapter here is the ManualPhysicianAdapter
                // over predictions.
                list.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<GooglePlaceResponse> call, Throwable t) {
                dialog.dismiss();
                Timber.e(t, "Google place autocomplete failure");
                Toast.makeText(SelectPhysicianActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The place's details give the provider's name, phone and address; the member then picks its
     * provider type.
     */
    private void onPlaceClicked(int position) {
        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        // The dialog opened here stays up through the details call. chooseProviderType dismisses
        // it, except when the details come back empty and it is dismissed here.
        getGooglePlaces().getGooglePlaceDetails(GOOGLE_API_KEY, predictions.get(position).getPlaceId()).enqueue(new Callback<GoogleDoctorData>() {
            @Override
            public void onResponse(Call<GoogleDoctorData> call, Response<GoogleDoctorData> response) {
                if (response.body() == null || response.body().getResult() == null) {
                    dialog.dismiss();
                    Toast.makeText(SelectPhysicianActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                chooseProviderType(response.body().getResult(), dialog);
            }

            @Override
            public void onFailure(Call<GoogleDoctorData> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(SelectPhysicianActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void chooseProviderType(GoogleDoctorData.Result place, LoadingProgressDialog dialog) {
        APIUtils.getProviderTypeList(new Callback<Map<String, Integer>>() {
            @Override
            public void onResponse(Call<Map<String, Integer>> call, Response<Map<String, Integer>> response) {
                dialog.dismiss();
                if (response.body() == null) {
                    Toast.makeText(SelectPhysicianActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The map keys become the list labels, and the chosen key's number is passed as
                // the provider type. Example: picking a key mapped to 3 passes 3.
                String[] types = response.body().keySet().toArray(new String[0]);
                new AlertDialog.Builder(SelectPhysicianActivity.this, R.style.AlertDialogStyle)
                        .setTitle("Provider type")
                        .setItems(types, (d, which) -> addProvider(place, response.body().get(types[which])))
                        .show();
            }

            @Override
            public void onFailure(Call<Map<String, Integer>> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(SelectPhysicianActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addProvider(GoogleDoctorData.Result place, int providerType) {
        // Missing parts come back as "", and trim removes the leftover space. Example: route "Main
        // St" with no street number gives "Main St"; with neither part the street is "".
        String street = (component(place, "street_number", false) + " " + component(place, "route", false)).trim();
        // The short name is used for the state, such as "CA" rather than "California". When the
        // place has no state part, the state chosen for this search is used instead.
        String placeState = component(place, "administrative_area_level_1", true);
        AddPhysician provider = new AddPhysician(place.getName(), street, component(place, "locality", false),
                placeState.isEmpty() ? state.getTwoLetterCode() : placeState, component(place, "postal_code", false),
                place.getFormattedPhoneNumber(), providerType);
        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        APIUtils.addUnverifiedProvider(provider, new Callback<UnverifiedProviderResponse>() {
            @Override
            public void onResponse(Call<UnverifiedProviderResponse> call, Response<UnverifiedProviderResponse> response) {
                // The added provider comes back in the reply's data and is what the next screen
                // receives.
                Physician physician = response.body().getData();
                // My physicians goes straight to the details screen, where the physician is added.
                // Other flows first check for an open import request.
                if (PhysiciansAdapter.MY_PHYSICIAN_FLOW.equals(flow)) {
                    dialog.dismiss();
                    openPhysicianDetails(physician);
                } else {
                    checkPendingRequest(physician, dialog);
                }
            }

            @Override
            public void onFailure(Call<UnverifiedProviderResponse> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(SelectPhysicianActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An import is requested once per provider: with one still open the member is told so.
     */
    private void checkPendingRequest(Physician physician, LoadingProgressDialog dialog) {
        // Here the dialog from addProvider is finally dismissed, on either outcome.
        APIUtils.isImportRequestPending(physician.getId(), new Callback<PendingPhysicianRequest>() {
            @Override
            public void onResponse(Call<PendingPhysicianRequest> call, Response<PendingPhysicianRequest> response) {
                dialog.dismiss();
                // Only an explicit pending flag stops the import; a null body or data counts as
                // not pending.
                if (response.body() != null && response.body().getData() != null
                        && response.body().getData().isIsPendingRequest()) {
                    AppUtil.showDialogWithMessage(SelectPhysicianActivity.this,
                            "You already have a pending request with this provider.");
                    return;
                }
                // This screen stays open under the import screen.
                Intent intent = new Intent(SelectPhysicianActivity.this, ImportResultsFromPhysicianActivity.class);
                intent.putExtra("physician_item", physician);
                startActivity(intent);
            }

            @Override
            public void onFailure(Call<PendingPhysicianRequest> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(SelectPhysicianActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The long or short name of the place's address part of the given type, or "".
     */
    private static String component(GoogleDoctorData.Result place, String type, boolean shortName) {
        List<AddressComponent> components = place.getAddressComponents();
        if (components != null) {
            for (AddressComponent component : components) {
                // The first component whose type list contains the requested type wins. Example:
                // types ["locality", "political"] match "locality". Components without a type list
                // are skipped.
                if (component.getTypes() != null && component.getTypes().contains(type)) {
                    return shortName ? component.getShortName() : component.getLongName();
                }
            }
        }
        // No match, or no components at all, gives "", which addProvider relies on for its street
        // trim and state fallback.
        return "";
    }
}
