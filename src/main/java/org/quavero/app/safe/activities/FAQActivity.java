/*
 * Shows a help-center FAQ list that loads in pages of 20 and can be filtered by a search box.
 * onCreate loads page 0 for an empty query. A scroll listener asks for the next page when the last
 * row is fully visible, and typing schedules a search 1.5 seconds after the last keystroke.
 * hitAPIToGetFAQ keeps mPageNo, mQuery and mIsLoading consistent and drops replies that no longer
 * match them. The header's right icon opens SendFeedbackActivity unless the launching intent hides
 * it.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.adapters.HelpCenterAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.FAQ;
import org.quavero.app.safe.models.FAQRequest;
import org.quavero.app.safe.models.FAQResponse;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FAQActivity extends BaseActivity implements ActionBarListener {

    private RecyclerView mRecyclerView;
    private HelpCenterAdapter mAdapter;
    private List<FAQ> searchedList;
    /**
     * mPageNo is the zero-based page of the latest request; it is raised before a page is
     * requested and rolled back if that request cannot complete.
     */
    private int pageSize = 20, mPageNo;
    /**
     * Set while a page request is in flight, so scrolling cannot queue a second one.
     */
    private boolean mIsLoading;
    private ImageView imgCross;
    private Handler handler;
    private Runnable runnable;
    private EditText editSearchBar;
    /**
     * Created on the first loader request and reused afterwards.
     */
    private LoadingProgressDialog dialog;
    /**
     * Query whose results the list currently shows; replies for any other query are ignored.
     */
    private String mQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        mRecyclerView = findViewById(R.id.faq_recy_view);
        HeaderView headerView = findViewById(R.id.header_view_faq);
        headerView.setActionBarListener(this);
        editSearchBar = findViewById(R.id.txt_search_bar);
        editSearchBar.addTextChangedListener(searchTextWatcher);
        editSearchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !AppUtil.isConnectedToInternet(FAQActivity.this)) {
                    Toast.makeText(FAQActivity.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
                    // The listener is detached while focus is cleared, so clearing does not
                    // re-enter this callback, and is reattached afterwards.
                    editSearchBar.setOnFocusChangeListener(null);
                    editSearchBar.clearFocus();
                    editSearchBar.setOnFocusChangeListener(this);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mIsLoading) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                // Example: with 20 rows and row 19 fully visible, 19 + 1 >= 20, so page 1 is
                // requested.
                int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                // load the next page once the last item is fully visible while scrolling down
                if (dy > 0 && (lastItem + 1) >= totalItemCount) {
                    mIsLoading = true;
                    mPageNo++;
                    hitAPIToGetFAQ(mQuery, false);
                }
            }
        });

        imgCross = findViewById(R.id.img_cross);
        imgCross.setOnClickListener(view -> editSearchBar.setText(""));

        boolean hideSendFeedbackOption =
                getIntent().getBooleanExtra("extra_hide_send_feedback", false);
        // Hiding the right icon removes the path to the feedback screen.
        if (hideSendFeedbackOption) {
            headerView.setRightIconVisiblity(View.GONE);
        }

        searchedList = new ArrayList<>();
        mAdapter = new HelpCenterAdapter(this, searchedList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        hitAPIToGetFAQ("", true);
    }


    private void hitAPIToGetFAQ(String query, boolean showDialog) {
        if (!AppUtil.isConnectedToInternet(FAQActivity.this)) {
            Toast.makeText(FAQActivity.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            // An offline paging request undoes the flag and page increment made by the scroll
            // listener, so the next scroll asks for the same page again.
            if (!showDialog) {
                mIsLoading = false;
                mPageNo--;
            }
            return;
        }
        if (showDialog) {
            if (dialog == null) {
                dialog = LoadingProgressDialog.show(FAQActivity.this);
            } else {
                dialog.show();
            }
        }
        // The page is captured at send time so the reply can be compared with the state at
        // arrival.
        final int requestPage = mPageNo;
        APIUtils.getFAQData(new FAQRequest("", query, requestPage, pageSize, true), new Callback<FAQResponse>() {
            @Override
            public void onResponse(Call<FAQResponse> call, Response<FAQResponse> response) {
                mIsLoading = false;
                // A reply for an earlier query or for a page past the current one is dropped.
                if (!query.equals(mQuery) || requestPage > mPageNo) {
                    return;
                }
                // Page 0 replaces the list, and later pages append to it.
                if (requestPage == 0) {
                    if (searchedList != null) {
                        searchedList.clear();
                    }
                }
                if (response.body() != null && response.body().getList() != null) {
                    searchedList.addAll(response.body().getList());
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                if (showDialog && dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<FAQResponse> call, Throwable t) {
                mIsLoading = false;
                // Only the latest page request for the current query is rolled back. Example: page
                // 2 fails, so mPageNo returns to 1 and the next scroll retries page 2.
                if (requestPage > 0 && requestPage == mPageNo && query.equals(mQuery)) {
                    mPageNo--;
                }
                if (showDialog && dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        if (handler != null && runnable != null) {
            // Drops a pending search so it cannot run after the screen is gone.
            handler.removeCallbacks(runnable);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onLeftIconClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {
        startActivity(new Intent(this,SendFeedbackActivity.class));
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mAdapter == null) {
                return;
            }
            if (s.length() > 0) {
                imgCross.setVisibility(View.VISIBLE);
                // Each keystroke cancels the pending search before scheduling a new one, so only
                // the text present 1.5 s after the last keystroke is searched.
                if (handler != null && runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                searchOneUpAfterDelay();
            } else {
                imgCross.setVisibility(View.GONE);
                // Clearing the box resets to page 0 of the unfiltered list immediately, without
                // the delay.
                mPageNo = 0;
                mQuery = "";
                hitAPIToGetFAQ(mQuery, true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    // debounces typing: searches with the current text after 1.5 seconds
    private void searchOneUpAfterDelay() {
        handler = new Handler();
        runnable = () -> {
            mPageNo = 0;
            // The query is read when the runnable fires, not when it is scheduled.
            mQuery = editSearchBar.getText().toString();
            hitAPIToGetFAQ(mQuery, true);
        };
        handler.postDelayed(runnable, 1500);
    }
}
