/*
 * Lets the user pick a state, then searches insurances for that state page by page and returns the
 * tapped one to the calling activity. The state comes either from the embedded picker fragment or
 * from an intent extra, and either way ShowProviderListScreen hides the picker, slides the results
 * panel in and loads page zero with an empty query. Typing schedules a delayed reload, clearing
 * the field reloads at once, and scrolling to the end fetches the next page. Each request carries
 * an increasing id, so only the newest response or failure touches the shared list, page counter
 * and loading flag.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.adapters.InsurancesAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.db.entity.State;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.fragments.StatePickerFragment;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.OnItemClickListener;
import org.quavero.app.safe.interfaces.OnStateSelectedListener;
import org.quavero.app.safe.models.insurance.Insurance;
import org.quavero.app.safe.models.insurance.InsuranceResponse;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindInsuranceActivity extends BaseActivity implements ActionBarListener, OnStateSelectedListener, OnItemClickListener, View.OnClickListener {
    private HeaderView mHeaderView;
    private RecyclerView insurancesRecyclerView;
    private StatePickerFragment mStateFragment;
    private View linearFindInsuranceContainer;
    /**
     * Zero-based page index sent with each search; reset to 0 for every new query or state and
     * advanced by the scroll listener.
     */
    private int currentPageNo = 0;
    /**
     * isToClearPreviousResult tells the next successful response to drop the current list before
     * appending, so a new query replaces results instead of extending them; doNotShowStateList is
     * set when the state came from the intent, which makes back run the default handling first.
     */
    private boolean doNotShowStateList, isToClearPreviousResult = false;
    /**
     * Items requested per page; together with totalItemOnServer it decides whether more pages
     * remain.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so the adapter keeps seeing the same instance.
     */
    private ArrayList<Insurance> values = new ArrayList<>();
    private InsurancesAdapter adapter;
    private EditText editSearchBar;
    private LoadingProgressDialog loadingDialog;
    /**
     * True while a request is in flight; the scroll listener skips paging while it is set, so one
     * scroll does not fire several page loads.
     */
    private boolean mIsLoading;
    private String selectedStateCode;
    private ImageView imgCross;
    private Handler handler;
    private Runnable runnable;
    /**
     * Total match count from the last response; paging stops once the list holds this many items.
     */
    private int totalItemOnServer;
    private TextView mNoResultFoundTv;
    private ProgressBar progressBar;
    /**
     * Incremented for each request; callbacks compare their captured id with it and drop
     * themselves when a newer request has started, e.g. request 3 answering after request 4 was
     * sent is ignored.
     */
    private int latestRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_insurance);
        initViews();

    }

    @Override
    protected void onDestroy() {
        // Cancels a pending delayed search so it cannot run after the activity is destroyed.
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private void initViews() {
        insurancesRecyclerView = findViewById(R.id.insurancesRecyclerView);
        editSearchBar = findViewById(R.id.txt_search_bar);
        mStateFragment = (StatePickerFragment) getSupportFragmentManager().findFragmentById(R.id.state_selection_fragment);
        linearFindInsuranceContainer = findViewById(R.id.linear_find_insurance_container);
        imgCross = findViewById(R.id.img_cross);
        progressBar = findViewById(R.id.progress_bar);
        mStateFragment.setOnStateSelectedListener(this);
        mHeaderView = findViewById(R.id.header_view);
        mHeaderView.setActionBarListener(this);
        mNoResultFoundTv = findViewById(R.id.tv_no_result_found);
        insurancesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InsurancesAdapter(this, values, this);
        insurancesRecyclerView.setAdapter(adapter);
        insurancesRecyclerView.addOnScrollListener(scrollListener);
        imgCross.setOnClickListener(this);
        setEditorActionListener(editSearchBar);
        editSearchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text restarts the 2-second delay: each keystroke removes the earlier
                // pending search, so only the last pause in typing sends a request.
                if (s.length() > 0) {
                    imgCross.setVisibility(View.VISIBLE);
                    if (handler != null && runnable != null)
                        handler.removeCallbacks(runnable);
                    searchInsuranceAfterDelay();
                } else {
                    // Empty text reloads page 0 with an empty query immediately, without the
                    // delay, and marks the old results for clearing.
                    imgCross.setVisibility(View.GONE);
                    currentPageNo = 0;
                    isToClearPreviousResult = true;
                    getInsuranceListFromServer(s.toString(), false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A state passed by the caller skips the picker: results load directly, and back handling
        // is told the state list was never shown.
        if (getIntent().getStringExtra("extra_insurance_state") != null) {
            selectedStateCode = getIntent().getStringExtra("extra_insurance_state");
            ShowProviderListScreen();
            doNotShowStateList = true;
        }
    }


    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mIsLoading)
                return;

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int totalItemCount = layoutManager.getItemCount();
            // Loads the next page when the last item is fully visible and fewer items are shown
            // than the server reported. E.g. 10 items shown with last fully visible position 9
            // gives 10 >= 10, and with a server total of 25 page 1 is requested and appended,
            // since isToClearPreviousResult is not set here.
            int totalVisibleItems = layoutManager.findLastCompletelyVisibleItemPosition() + 1;
            if (totalVisibleItems >= totalItemCount && totalItemCount < totalItemOnServer
                    && AppUtil.isConnectedToInternet(FindInsuranceActivity.this)) {
                //Load next page
                currentPageNo++;
                getInsuranceListFromServer(editSearchBar.getText().toString(), false);
                // The inline bar appears only for next-page loads; the first load after choosing a
                // state uses the modal dialog, and the response hides the bar.
                showProgressBar();
            }
        }
    };

    private void getInsuranceListFromServer(String insuranceName, boolean showLoading) {

        // Offline calls return without a request, leaving mIsLoading and the current list
        // unchanged.
        if (!AppUtil.isConnectedToInternet(this))
            return;

        // The id is captured before the call so both callbacks can tell whether they still belong
        // to the latest request.
        final int requestId = ++latestRequestId;
        mIsLoading = true;
        if (showLoading) {
            loadingDialog = LoadingProgressDialog.show(this);
        }

        APIUtils.searchInsurances(selectedStateCode, insuranceName, currentPageNo, PAGE_SIZE, new Callback<InsuranceResponse>() {
            @Override
            public void onResponse(Call<InsuranceResponse> call, Response<InsuranceResponse> response) {
                // A stale response returns before touching any UI state, because the newer request
                // owns the dialog, progress bar and loading flag.
                if (requestId != latestRequestId)
                    return;

                hideProgressBar();
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                mIsLoading = false;
                // A null body ends loading but leaves the list and paging untouched.
                if (response.body() == null) {
                    return;
                }

                // Clearing happens here, not when the query changes, so old results stay visible
                // until their replacements arrive.
                if (isToClearPreviousResult) {
                    values.clear();
                    isToClearPreviousResult = false;
                }
                totalItemOnServer = response.body().getFoundItemsCount();
                values.addAll(response.body().getResult());
                adapter.notifyDataSetChanged();
                // The empty-state text reflects the whole accumulated list, not just this page.
                if (values.size() == 0) {
                    mNoResultFoundTv.setVisibility(View.VISIBLE);
                } else {
                    mNoResultFoundTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<InsuranceResponse> call, Throwable t) {
                if (requestId != latestRequestId)
                    return;
                hideProgressBar();
                mIsLoading = false;
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // On failure the throwable's message is shown and the list is left as it was.
                Toast.makeText(FindInsuranceActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLeftIconClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

    @Override
    public void onStateSelected(State state) {
        selectedStateCode = state.getTwoLetterCode();
        ShowProviderListScreen();
    }

    /**
     * Resets the list and page before hiding the picker, then loads page 0 with an empty query
     * behind the modal dialog. The hide transaction goes on the back stack, so a later back press
     * can pop it and reveal the picker again.
     */
    private void ShowProviderListScreen() {
        values.clear();
        adapter.notifyDataSetChanged();
        currentPageNo = 0;
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.pop_enter, R.anim.pop_exit).hide(mStateFragment).addToBackStack("").commit();
        linearFindInsuranceContainer.setVisibility(View.VISIBLE);
        // Slides the panel in from the right edge over 400 ms; fillAfter keeps it at its end
        // position.
        TranslateAnimation animation = new TranslateAnimation(AppUtil.getScreenWidth(), 0, 0, 0);
        animation.setDuration(400);
        animation.setFillAfter(true);
        linearFindInsuranceContainer.startAnimation(animation);
        getInsuranceListFromServer("", true);

    }


    @Override
    public void onBackPressed() {
        if (doNotShowStateList)
            super.onBackPressed();
        AppUtil.hideSoftKeyboard(getApplicationContext(), getCurrentFocus());
        // popBackStackImmediate returns true when the picker's hide transaction was on the stack:
        // the panel is then hidden and slid out to the right. With nothing to pop, the default
        // back behaviour runs.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            linearFindInsuranceContainer.setVisibility(View.GONE);
            TranslateAnimation animation = new TranslateAnimation(0, AppUtil.getScreenWidth(), 0, 0);
            animation.setDuration(400);
            animation.setFillAfter(true);
            linearFindInsuranceContainer.startAnimation(animation);
        } else
            super.onBackPressed();
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent();
        // Returns the tapped insurance, tagged with the selected state code, as the result; the
        // position indexes the shared values list that the adapter also shows.
        intent.putExtra("insurance_result", values.get(position).setState(selectedStateCode));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setEditorActionListener(EditText edtText) {
        edtText.setOnEditorActionListener((textView, actionId, event) -> {
            // The search key only hides the keyboard; searching itself is driven by the text
            // watcher.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AppUtil.hideSoftKeyboard(this, getCurrentFocus());
                return true;
            }
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        if (v == imgCross) {
            // Setting empty text triggers the watcher's empty branch, which reloads immediately.
            editSearchBar.setText("");
        }
    }

    private void searchInsuranceAfterDelay() {
        // Each call replaces the handler and runnable pair; the watcher removes the old runnable
        // first, so only one search stays pending.
        handler = new Handler();
        runnable = () -> {
            currentPageNo = 0;
            isToClearPreviousResult = true;
            getInsuranceListFromServer(editSearchBar.getText().toString(), false);
        };
        // After 2000 ms the search reads the field text at that moment, restarts at page 0 and
        // marks old results for clearing.
        handler.postDelayed(runnable, 2000);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
}
