/*
 * Lists states loaded from the API and lets the user narrow them with a case-insensitive search on
 * state or country name, or pick by current location. The adapter is bound to mVisibleStateList,
 * so the load and each search refill that same list in place and call notifyDataSetChanged, while
 * mTotalStateList keeps the full set as the filter source. A tap on a row, or a location match
 * found by AppUtil.checkUserCountryFromCurrentLocation, goes to the OnStateSelectedListener set by
 * the host.
 */
package org.quavero.app.safe.fragments;

import android.app.Activity;
import android.content.Context;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.adapters.StatesAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.api.ApiCallManagerReceiver;
import org.quavero.app.safe.db.entity.State;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.OnItemClickListener;
import org.quavero.app.safe.interfaces.OnStateSelectedListener;
import org.quavero.app.safe.models.GeoLocationData;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.LocationHelper;

public class StatePickerFragment extends Fragment implements OnItemClickListener {

    private Context mContext;
    private EditText mSearchBar;
    private ImageView mCrossIcon;
    private TextView mTvNoData;
    private StatesAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Full result of the last successful load; search filtering and the location match read from
     * it and never change it.
     */
    private ArrayList<State> mTotalStateList = new ArrayList<>();
    /**
     * The list instance the adapter holds, so it is cleared and refilled rather than replaced,
     * keeping the adapter's reference valid.
     */
    private ArrayList<State> mVisibleStateList = new ArrayList<>();
    private OnStateSelectedListener mOnStateSelectedListener;
    private TextView mTitleTv;
    private LocationHelper mLocationHelper;
    private Geocoder mGeocoder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run before fetchStatesData, because the fetch callback calls
        // notifyDataSetChanged on mAdapter, which initViews creates.
        View rootView = inflater.inflate(R.layout.fragment_select_state, null);
        mContext = getActivity();
        initViews(rootView);
        fetchStatesData();
        initLocationHelper();
        return rootView;
    }

    /**
     * Also sets mContext, which onCreateView then overwrites with getActivity().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    private void initViews(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recycler_states);
        mTitleTv = rootView.findViewById(R.id.select_state_title);

        View currentLocationLayout = rootView.findViewById(R.id.layout_current_location);
        currentLocationLayout.setOnClickListener(view -> onCurrentLocationClicked());

        mAdapter = new StatesAdapter(mContext, mVisibleStateList, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mSearchBar = rootView.findViewById(R.id.txt_search_bar);
        mCrossIcon = rootView.findViewById(R.id.img_cross);
        mTvNoData = rootView.findViewById(R.id.no_state_found);
        mCrossIcon.setOnClickListener(v -> {
            mSearchBar.setText("");
            mCrossIcon.setVisibility(View.GONE);
        });

        mSearchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (mSearchBar.getText().toString().length() > 0) {
                    mCrossIcon.setVisibility(View.VISIBLE);
                } else {
                    mCrossIcon.setVisibility(View.GONE);
                }
                onSearchTextEntered(mSearchBar.getText().toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * A null response leaves both lists as they were, and failure only closes the dialog, so the
     * list stays empty until a load succeeds. The response is cast unchecked to List<State>.
     */
    private void fetchStatesData() {
        LoadingProgressDialog loadingDialog = LoadingProgressDialog.show(mContext);
        APIUtils.getAllStates(new ApiCallManagerReceiver() {
            @Override
            public void success(Object response) {
                loadingDialog.dismiss();
                // Text typed before the load completes is not re-applied here; the visible list is
                // reset to every state.
                if (response != null) {
                    mTotalStateList.clear();
                    mTotalStateList.addAll((List<State>) response);
                    mVisibleStateList.clear();
                    mVisibleStateList.addAll((List<State>) response);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(Object errorMessage) {
                loadingDialog.dismiss();
            }
        }, mContext);
    }

    /**
     * The helper is given the context cast to Activity, so the fragment must be hosted by an
     * Activity. The geocoder is created afterwards, but it is only read inside the callback.
     */
    private void initLocationHelper() {
        mLocationHelper = new LocationHelper(new LocationHelper.LocationListener() {
            @Override
            public void onLocationReceived(GeoLocationData locationData) {
                // Only locations with a formatted address are checked, and the match runs over the
                // full list, not the filtered one.
                if (locationData != null && locationData.getFormattedAddress() != null) {
                    AppUtil.checkUserCountryFromCurrentLocation(mContext, locationData, mGeocoder, mTotalStateList, mOnStateSelectedListener);
                }
            }

            @Override
            public void onLatLongReceived(double latitude, double longitude) {
            }
        }, ((Activity) mContext));

        mGeocoder = new Geocoder(mContext);
    }

    /**
     * Without an internet connection, a toast is shown and no location request is made.
     */
    private void onCurrentLocationClicked() {
        if(!AppUtil.isConnectedToInternet(mContext)){
            Toast.makeText(mContext, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.mLocationHelper != null) {
            this.mLocationHelper.getCurrentLocation(this);
        }
    }

    /**
     * Positions index the visible list, so a tap while filtered selects the filtered state at that
     * row. Taps with no listener set are ignored.
     */
    @Override
    public void onItemClick(int position) {
        State currentState = mVisibleStateList.get(position);
        if (mOnStateSelectedListener != null) {
            mOnStateSelectedListener.onStateSelected(currentState);
        }
    }

    public void setOnStateSelectedListener(OnStateSelectedListener listener) {
        mOnStateSelectedListener = listener;
    }

    /**
     * Usable only after onCreateView has bound mTitleTv; before that the field is null.
     */
    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    /**
     * An empty string restores the full list and hides the no-data message.
     */
    private void onSearchTextEntered(String pSearchString) {
        if (pSearchString.equals("")) {
            mVisibleStateList.clear();
            mVisibleStateList.addAll(mTotalStateList);
            mAdapter.notifyDataSetChanged();
            mTvNoData.setVisibility(View.GONE);
        } else {
            // Both sides are lowercased, so "Ca" becomes "ca" and keeps "California" by name and
            // every state of a country whose name contains "ca", such as "Canada". States keep
            // their original order.
            String text = pSearchString.toLowerCase();

            mVisibleStateList.clear();
            //filtering states by state name or country name
            for (int i = 0; i < mTotalStateList.size(); i++) {
                if (mTotalStateList.get(i).getName().toLowerCase().
                        contains(text) || mTotalStateList.get(i).getCountryName().toLowerCase().contains(text)) {
                    mVisibleStateList.add(mTotalStateList.get(i));
                }
            }

            mAdapter.notifyDataSetChanged();

            // The no-data text shows only when nothing matched, and hides again once a later
            // search finds results.
            if (mVisibleStateList.size() == 0) {
                if (mTvNoData.getVisibility() == View.GONE) {
                    mTvNoData.setVisibility(View.VISIBLE);
                }
            } else {
                if (mTvNoData.getVisibility() == View.VISIBLE) {
                    mTvNoData.setVisibility(View.GONE);
                }
            }
        }
    }
}
