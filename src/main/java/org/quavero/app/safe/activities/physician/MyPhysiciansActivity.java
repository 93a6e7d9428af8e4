/*
 * Shows the user's favourite physicians, fetched from the API into a list that backs a
 * RecyclerView, and swaps between an empty-state layout and the list depending on how many came
 * back. Either add button reveals a state picker fragment and restyles the header; picking a state
 * opens SelectPhysicianActivity with the current list, and tapping a row opens
 * PhysicianDetailsActivity. Both screens are started with the same request code, and any RESULT_OK
 * that comes back closes the picker and reloads the list. The visibility of the picker container
 * is the shared mode flag that back handling and result handling read.
 */
package org.quavero.app.safe.activities.physician;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.adapters.PhysiciansAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.db.entity.State;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.fragments.StatePickerFragment;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.OnItemClickListener;
import org.quavero.app.safe.interfaces.OnStateSelectedListener;
import org.quavero.app.safe.models.physician.Physician;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyPhysiciansActivity extends BaseActivity implements View.OnClickListener, ActionBarListener, OnStateSelectedListener, OnItemClickListener {

    /**
     * One request code serves both child screens; onActivityResult never checks it, so an OK from
     * either screen triggers a reload.
     */
    public static final int REQ_CODE_MY_PHYSICIANS = 11;
    public static final String EXTRA_MY_PHYSICIANS = "extra_my_physicians";
    private final String TAG = MyPhysiciansActivity.class.getSimpleName();
    private PhysiciansAdapter physicianAdapter;
    private View addPhysicianLayout;
    private View listLayout;
    /**
     * The adapter is given this instance at construction, so refreshes clear and refill it in
     * place and then notify the adapter.
     */
    private ArrayList<Physician> arrayPhysicians = new ArrayList<>();
    private HeaderView headerView;
    /**
     * While this container is visible the screen is in state-picking mode; onBackPressed and
     * onActivityResult both test it.
     */
    private View stateFragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_phyisicians);
        // initViews must run first because the fetch callback touches the adapter and both
        // layouts.
        initViews();
        getPhysicians();
    }

    private void initViews() {
        addPhysicianLayout = findViewById(R.id.add_physician_layout);
        listLayout = findViewById(R.id.list_layout);
        headerView = findViewById(R.id.header_view);
        RecyclerView physiciansListView = findViewById(R.id.my_physicians_recycler_view);
        // The picker is declared in the layout and looked up by id; registering this activity as
        // its listener routes state choices to onStateSelected.
        StatePickerFragment mStatePickerFragment = (StatePickerFragment) getSupportFragmentManager().findFragmentById(R.id.state_selection_fragment);
        stateFragmentContainer = findViewById(R.id.state_fragment_container);

        findViewById(R.id.add_physician).setOnClickListener(this);
        findViewById(R.id.add_physician_btn2).setOnClickListener(this);
        headerView.setActionBarListener(this);
        mStatePickerFragment.setOnStateSelectedListener(this);
        mStatePickerFragment.setTitle(getString(R.string.txt_state_physician_located));

        physiciansListView.setLayoutManager(new LinearLayoutManager(this));
        // This activity is also passed as the item listener, so row taps arrive at onItemClick
        // with the row position.
        physicianAdapter = new PhysiciansAdapter(this, arrayPhysicians, "my_physician_flow", this);
        physiciansListView.setAdapter(physicianAdapter);
        headerView.setLeftIcon(R.drawable.ic_cross);
    }

    /**
     * Only fetches when connected; offline, no request is made and the layouts keep their current
     * visibility. The progress dialog is dismissed in both callbacks. For example, a body of 3
     * physicians shows the list and hides the empty placeholder, while an empty body does the
     * reverse.
     */
    private void getPhysicians() {
        if (AppUtil.isConnectedToInternet(this)) {
            LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
            APIUtils.getFavoritePhysicians(new Callback<ArrayList<Physician>>() {
                @Override
                public void onResponse(Call<ArrayList<Physician>> call, Response<ArrayList<Physician>> response) {
                    dialog.dismiss();
                    // Retrofit gives a null body for non-success HTTP statuses, so those land in
                    // the toast branch.
                    if (response != null && response.body() != null) {
                        arrayPhysicians.clear();
                        arrayPhysicians.addAll(response.body());
                        physicianAdapter.notifyDataSetChanged();
                        addPhysicianLayout.setVisibility(arrayPhysicians.size() > 0 ? View.GONE : View.VISIBLE);
                        listLayout.setVisibility(arrayPhysicians.size() > 0 ? View.VISIBLE : View.GONE);
                    } else {
                        Toast.makeText(MyPhysiciansActivity.this, "Something went wrong! Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Physician>> call, Throwable t) {
                    Log.e(TAG, "onFailure: " + t.getMessage());
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_physician:
                onAddPhysicianClicked();
                break;

            case R.id.add_physician_btn2:
                onAddPhysicianClicked();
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

    /**
     * The chosen state and the current favourites are forwarded together.
     */
    @Override
    public void onStateSelected(State state) {
        Intent intent = new Intent(this, SelectPhysicianActivity.class);
        intent.putExtra("extra_state", state);
        intent.putExtra("is_from_my_physician", true);
        intent.putExtra(EXTRA_MY_PHYSICIANS, arrayPhysicians);
        startActivityForResult(intent, REQ_CODE_MY_PHYSICIANS);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the picker and restores whichever layout matches the list size: the
        // placeholder when empty, the list otherwise. Only when the picker is already hidden does
        // it leave the screen.
        if (stateFragmentContainer.getVisibility() == View.VISIBLE) {
            stateFragmentContainer.setVisibility(View.GONE);
            if (arrayPhysicians.size() == 0) {
                addPhysicianLayout.setVisibility(View.VISIBLE);
            } else {
                listLayout.setVisibility(View.VISIBLE);
            }
            defaultHeaderColor();
            headerView.setLeftIcon(R.drawable.ic_cross);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(int position) {
        // The adapter position is used directly as an index into arrayPhysicians, so adapter rows
        // must follow this list's order.
        Physician physician = arrayPhysicians.get(position);
        Intent intent = new Intent(this, PhysicianDetailsActivity.class);
        intent.putExtra("extra_physician", physician);
        // Always true here because every row comes from the favourites list, which makes the
        // details screen offer removal.
        intent.putExtra(PhysicianDetailsActivity.IS_PHYSICIAN_ALREADY_ADDED, true);
        intent.putExtra(PhysicianDetailsActivity.IS_PHYSICIAN_ALREADY_PRIMARY, physician.isPrimary());
        startActivityForResult(intent, REQ_CODE_MY_PHYSICIANS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result changes nothing. An OK result also closes the picker if it is still
        // open, before refetching.
        if (resultCode == RESULT_OK) {
            if (stateFragmentContainer.getVisibility() == View.VISIBLE) {
                stateFragmentContainer.setVisibility(View.GONE);
                defaultHeaderColor();
            }
            getPhysicians();
        }
    }

    /**
     * This is the picker-mode header: red with a white back icon and no bottom line.
     * defaultHeaderColor reverses each of the four settings.
     */
    private void updateHeaderColor() {
        headerView.setBackground(ContextCompat.getColor(this, R.color.profile_pic_red));
        headerView.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        headerView.setLeftIcon(R.drawable.ic_white_back);
        headerView.setHeaderLineVisiblity(View.GONE);
    }

    private void defaultHeaderColor() {
        headerView.setBackground(ContextCompat.getColor(this, R.color.white));
        headerView.setTitleTextColor(ContextCompat.getColor(this, R.color.profile_pic_red));
        headerView.setLeftIcon(R.drawable.ic_cross);
        headerView.setHeaderLineVisiblity(View.VISIBLE);
    }

    /**
     * The list and placeholder layouts are left as they are; onBackPressed restores the correct
     * one when the picker closes.
     */
    private void onAddPhysicianClicked() {
        stateFragmentContainer.setVisibility(View.VISIBLE);
        updateHeaderColor();
    }

}
