/*
 * Shows the user's test results in a two-column grid, along with a header date and label, or an
 * error panel when there are no results. The results and the response behind them come from the
 * hosting MainActivity, and updateList redraws the screen from them. Tapping a result fetches
 * channel videos once into two title-keyed maps. It then matches a video to the test by name and
 * opens a details screen. The hosting activity must be a MainActivity that also implements
 * StatusCardListener, because the fragment casts to both. A static helper right-justifies a
 * TextView by widening its spaces.
 */
package org.quavero.app.safe.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.StatusDetailsActivity;
import org.quavero.app.safe.adapters.TestResultAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.dialogs.TestResultDialog;
import org.quavero.app.safe.dialogs.WarningDialog;
import org.quavero.app.safe.enums.TestResultEnum;
import org.quavero.app.safe.models.RecommendedTest;
import org.quavero.app.safe.models.Resource;
import org.quavero.app.safe.models.TestResultResponse;
import org.quavero.app.safe.models.laboratory.ChannelInfo;
import org.quavero.app.safe.ui.CustomTextView;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.OnSwipeListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class StatusFragment extends Fragment implements TestResultAdapter.OnItemClickListener,
        View.OnClickListener, TestResultDialog.TestResultDialogListener {

    /**
     * Shared in place with the adapter, which holds this same instance, so refreshes clear and
     * refill it rather than replacing it.
     */
    private final ArrayList<org.quavero.app.safe.models.TestResult> testResults = new ArrayList<>();


    private CustomTextView statusTitle;
    private CustomTextView statusSubTitle;

    private View viewBottomFootNotes;
    private View container;

    private View viewNoResultActionContainer;

    private LinearLayout networkError;

    private TextView tvMsg;
    private TextView btnRetry;


    private TestResultAdapter adapter;
    /**
     * Display format for the header date: month without padding, two-digit day, two-digit year.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yy", Locale.US);
    /**
     * Format the status screen date string is expected to arrive in; a string that does not match
     * fails to parse in updateList.
     */
    private final SimpleDateFormat parseDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private RecyclerView testResultsRecyclerView;
    private Context mContext;
    /**
     * Index of the last tapped result; it stays -1 until the first tap, and
     * startStatusDetailsActivity reads it after the video fetch returns.
     */
    private int itemClicked = -1;
    /**
     * Video title to media URL, filled by getChanelVideoLinks. A non-empty map means later taps
     * skip the network fetch.
     */
    private final HashMap<String, String> videoMap = new HashMap<>();
    /**
     * Same title keys as videoMap, mapped to thumbnail URLs, so a title matched in videoMap also
     * finds its thumbnail here.
     */
    private final HashMap<String, String> imageMap = new HashMap<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so later callbacks and updateList can reach the activity; updateList does nothing
        // while it is null.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.f_status_new, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View v) {
        testResultsRecyclerView = v.findViewById(R.id.testResultsRecyclerView);
        statusTitle = v.findViewById(R.id.status_title);
        statusSubTitle = v.findViewById(R.id.status_subtitle);
        viewBottomFootNotes = v.findViewById(R.id.bottom_footnotes);
        viewNoResultActionContainer = v.findViewById(R.id.linear_no_result_action_container);

        networkError = v.findViewById(R.id.network_error);
        tvMsg = v.findViewById(R.id.tv_msg);
        btnRetry = v.findViewById(R.id.btn_retry);

        TextView warningText = v.findViewById(R.id.safe_warning);
        // Runs on a posted callback, because line count and width are only known once the view has
        // been laid out.
        justify(getActivity(), warningText);


        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        testResultsRecyclerView.setLayoutManager(gridLayoutManager);
        // The adapter wraps testResults itself, so notifyDataSetChanged after a refill shows the
        // new rows.
        adapter = new TestResultAdapter(testResults, this);
        testResultsRecyclerView.setAdapter(adapter);

        v.findViewById(R.id.bottom_footnotes).setOnClickListener(this);
        v.findViewById(R.id.txt_get_tested).setOnClickListener(this);
        v.findViewById(R.id.txt_import_results).setOnClickListener(this);

        container = v.findViewById(R.id.container_status);
        container.setLongClickable(true);
        ((MainActivity) getActivity()).setToolbarColor(ContextCompat.getColor(getActivity(), R.color.status_background));
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext was set in onCreateView, which runs before this, so the activity's cached
        // results can be copied in straight away.
        MainActivity activity = ((MainActivity) mContext);
        if (activity != null) {
            if (activity.getTestResults() != null) {
                testResults.clear();
                testResults.addAll(activity.getTestResults());
                updateList();
            }
        }
    }

    /**
     * Public entry point for the activity to push fresh results; it repeats the copy done at
     * creation and then redraws.
     */
    public void updateTestResult() {
        MainActivity activity = ((MainActivity) mContext);
        if (activity != null) {
            if (activity.getTestResults() != null) {
                testResults.clear();
                testResults.addAll(activity.getTestResults());
                updateList();

            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    public void updateList() {
        // Returns quietly until the views are inflated and the context is known, so calls made
        // before onCreateView have no effect.
        if (testResults == null || statusSubTitle == null || statusTitle == null || adapter == null || container == null || networkError == null || mContext == null)
            return;
        // An empty list is treated as a failed load; connectivity only decides which message the
        // error panel shows.
        if (testResults.size() == 0) {
            if (!AppUtil.isConnectedToInternet(mContext)) {
                showNetworkErrorUI(getString(R.string.network_error));
            } else {
                showNetworkErrorUI(getString( R.string.something_error));
            }

        } else {
            container.setVisibility(View.VISIBLE);
            networkError.setVisibility(View.GONE);

            // The response is read without a null check; a non-empty result list is taken to mean
            // the activity also holds its response.
            TestResultResponse testResultResponse = ((MainActivity) mContext).getTestResultResponse();
            if (!TextUtils.isEmpty(testResultResponse.getStatusScreenLabel())) {
                statusSubTitle.setText(testResultResponse.getStatusScreenLabel());
                statusSubTitle.setVisibility(View.VISIBLE);
            } else {
                // The fallback label does not touch visibility, so the subtitle stays in whatever
                // state the layout or an earlier call left it.
                if (getActivity() != null)
                    statusSubTitle.setText(getActivity().getString(R.string.current_status));
            }

            if (adapter == null) {
                adapter = new TestResultAdapter(testResults, this);
                adapter.setDisplayMode(testResultResponse.getDisplayMode());
                testResultsRecyclerView.setAdapter(adapter);
            } else {
                adapter.setDisplayMode(testResultResponse.getDisplayMode());
                adapter.notifyDataSetChanged();
            }

            // The server date is re-rendered in the short display format. On a parse error the
            // title keeps its previous text.
            if (!TextUtils.isEmpty(testResultResponse.getStatusScreenDate())) {
                try {
                    Date date = parseDate.parse(testResultResponse.getStatusScreenDate());
                    statusTitle.setText(sdf.format(date));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no status date, the raw dos string is shown unformatted.
                statusTitle.setText(testResultResponse.getDosString());
            }
            manageBottomContainer();
        }

    }

    /**
     * Chooses between the get-tested/import panel and the footnotes. The panel shows only when
     * every result has the UNTESTED value and there is no pending request. For example, two
     * untested results with no pending request show the panel; the same results with a pending
     * request show the footnotes.
     */
    private void manageBottomContainer() {
        boolean isUntested = true;

        for (org.quavero.app.safe.models.TestResult result : testResults) {
            if (result.getTestValue() != TestResultEnum.UNTESTED.getValue()) {
                isUntested = false;
                break;
            }
        }

        TestResultResponse testResultResponse = ((MainActivity) mContext).getTestResultResponse();
        if (isUntested && testResultResponse.getPendingRequest() != null) {
            isUntested = false;
        }

        if (isUntested) {
            viewNoResultActionContainer.setVisibility(View.VISIBLE);
            viewBottomFootNotes.setVisibility(View.GONE);
        } else {
            viewNoResultActionContainer.setVisibility(View.GONE);
            viewBottomFootNotes.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onItemClick(int position) {
        // Offline taps stop here with a toast, before any network fetch or navigation.
        if (!AppUtil.isConnectedToInternet(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        itemClicked = position;
        // The first tap fetches videos and opens the details screen from the callback. If the
        // fetch returns no videos, the map stays empty and the next tap fetches again.
        if (videoMap.size() == 0) {
            getChanelVideoLinks();
        } else {
            startStatusDetailsActivity();
        }
    }

    /**
     * Finds a video by scanning every title. A title starting with the short name sets the URL and
     * can overwrite an earlier match. A title starting with the long name is used only while no
     * URL has been found. Because HashMap order is unspecified, which of several matching titles
     * wins is not fixed.
     */
    private void openTestDialog(int pos) {
        org.quavero.app.safe.models.TestResult result = testResults.get(pos);
        String url = "";
        if (testResults.size() != 0) {
            try {
                for (String name : videoMap.keySet()) {
                    if (name.toLowerCase().startsWith(testResults.get(pos).getShortName().trim().toLowerCase())) {
                        url = videoMap.get(name);
                    } else if (TextUtils.isEmpty(url) && name.toLowerCase().startsWith(testResults.get(pos).getLongName().trim().toLowerCase())) {
                        url = videoMap.get(name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        testResultDialog = new TestResultDialog();
        testResultDialog.showDialog(getActivity(), result, url, this);
    }

    /**
     * Last dialog opened by openTestDialog, kept so onPause can stop its playback.
     */
    TestResultDialog testResultDialog;

    @Override
    public void onPause() {
        // Pauses video playback when the fragment leaves the foreground, before the superclass
        // pause runs.
        if (testResultDialog != null)
            testResultDialog.pausePlayer();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Routes the three clickable views. Both no-result actions are forwarded to the hosting
        // activity as a StatusCardListener.
        int id = view.getId();
        if (id == R.id.bottom_footnotes) {
            WarningDialog.Companion.showDialog(getChildFragmentManager());
        } else if (id == R.id.txt_get_tested) {
            StatusCardListener mCardListener = (StatusCardListener) getActivity();
            mCardListener.onGetTestedClicked();
        } else if (id == R.id.txt_import_results) {
            StatusCardListener mCardListener = (StatusCardListener) getActivity();
            mCardListener.onImportResultsClicked();
        }
    }

    /**
     * Callback from TestResultDialog, forwarded to the activity just like the on-screen get-tested
     * action.
     */
    @Override
    public void onGetTestedClicked() {
        StatusCardListener mCardListener = (StatusCardListener) getActivity();
        mCardListener.onGetTestedClicked();
    }

    private void getVideoLinks() {
        LoadingProgressDialog dialog = LoadingProgressDialog.show(getActivity());
        APIUtils.listConsultations(new Callback<ArrayList<RecommendedTest>>() {
            @Override
            public void onResponse(Call<ArrayList<RecommendedTest>> call, Response<ArrayList<RecommendedTest>> response) {
                if (response.body() == null) {
                    dialog.dismiss();
                    Toast.makeText(mContext, R.string.something_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<RecommendedTest>> call, Throwable t) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Implemented by the hosting activity to handle the two actions offered when no test has a
     * result yet.
     */
    public interface StatusCardListener {
        void onGetTestedClicked();

        void onImportResultsClicked();
    }

    /**
     * A left swipe calls closeCard, and the base listener's return value is then passed through
     * for every direction.
     */
    private class GestureManager extends OnSwipeListener {

        @Override
        public boolean onSwipe(Direction direction) {
            switch (direction) {

                case left:
                    closeCard();
                    break;

            }
            return super.onSwipe(direction);
        }
    }

    private void closeCard() {
    }

    public interface OnCardCloseListener {
        void onCardClose();
    }

    /**
     * Justifies the text of the given view by widening the spaces of every line but the last.
     *
     * @param activity
     * @param textView the view whose text is justified
     */
    public static void justify(final Activity activity,
                               final TextView textView) {

        // Guards the posted runnable so the text is rebuilt only once, even though the builder and
        // line data are captured at call time.
        final AtomicBoolean isJustify = new AtomicBoolean(false);

        final String textString = textView.getText().toString();

        final TextPaint textPaint = textView.getPaint();

        final SpannableStringBuilder builder = new SpannableStringBuilder();

        // Posting defers the work until after layout, when getLayout, getLineCount and getWidth
        // return real values.
        textView.post(() -> {
            if (!isJustify.get()) {

                final int lineCount = textView.getLineCount();
                final int textViewWidth = textView.getWidth();

                for (int i = 0; i < lineCount; i++) {

                    // Offsets come from the laid-out text, so each substring is exactly one visual
                    // line, including its trailing space.
                    final int lineStart = textView.getLayout().getLineStart(i);
                    final int lineEnd = textView.getLayout().getLineEnd(i);
                    String lineString = textString.substring(lineStart, lineEnd);

                    // The last line is appended unchanged, leaving it ragged as in normal
                    // justified text, and the loop ends.
                    if (i == lineCount - 1) {
                        builder.append(new SpannableString(lineString));
                        break;
                    }

                    String trimSpaceText = lineString.trim();
                    String removeSpaceText = trimSpaceText.replaceAll(" ", "");

                    float removeSpaceWidth = textPaint.measureText(removeSpaceText);
                    // Every space counts, including runs inside the line; only the leading and
                    // trailing ones are trimmed off.
                    float spaceCount = trimSpaceText.length() - removeSpaceText.length();

                    // The gap left after the non-space glyphs is shared evenly among the spaces.
                    // For example, a 300 px view whose non-space text measures 240 px, with 3
                    // spaces, gives 20 px per space. A line with no spaces divides by zero, but no
                    // span is placed, so the value is never used.
                    float eachSpaceWidth = (textViewWidth - removeSpaceWidth) / spaceCount;

                    SpannableString spannableString = new SpannableString(lineString);
                    for (int j = 0; j < trimSpaceText.length(); j++) {
                        char c = trimSpaceText.charAt(j);
                        if (c == ' ') {
                            // A fully transparent drawable with zero height, so each space takes
                            // the computed width without drawing anything.
                            Drawable drawable = new ColorDrawable(0x00ffffff);
                            drawable.setBounds(0, 0, (int) eachSpaceWidth, 0);
                            ImageSpan span = new ImageSpan(drawable);
                            spannableString.setSpan(span, j, j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                    }

                    builder.append(spannableString);
                }
                // Replaces the text only when something was built, so a view with no lines keeps
                // its original text.
                if (!TextUtils.isEmpty(builder.toString()))
                    textView.setText(builder);

                isJustify.set(true);
            }
        });
    }

    /**
     * Loads the channel's videos into videoMap and imageMap, keyed by title. A later video with
     * the same title overwrites an earlier one. Any successful response opens the details screen,
     * even one without videos; a failure only closes the progress dialog.
     */
    private void getChanelVideoLinks() {
        LoadingProgressDialog dialog = LoadingProgressDialog.show(getActivity());
        APIUtils.getChannelInfo(new Callback<ChannelInfo>() {
            @Override
            public void onResponse(Call<ChannelInfo> call, Response<ChannelInfo> response) {
                if (response != null && response.body() != null && response.body().getVideos() != null) {
                    for (Resource data : response.body().getVideos()) {
                        videoMap.put(data.getTitle(), data.getMediaURL());
                        imageMap.put(data.getTitle(), data.getThumbnailURL());
                    }
                }
                // Runs after the maps are filled so the video lookup in startStatusDetailsActivity
                // can see them.
                startStatusDetailsActivity();
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<ChannelInfo> call, Throwable t) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Copies the tapped result into a RecommendedTest, adds the matched video and thumbnail, and
     * starts the details activity through MainActivity with request code 1005. Any exception, such
     * as an index still at -1, is printed and the tap does nothing.
     */
    private void startStatusDetailsActivity() {
        try {
            org.quavero.app.safe.models.TestResult result = testResults.get(itemClicked);
            RecommendedTest test = new RecommendedTest();

            test.setShortName(result.getShortName());
            test.setDescription(result.getDescription());
            getVideoLinkFromMap(test);
            // Prefers the result's date string and falls back to its dos string when that is null.
            test.setDateParsedString(result.getDateString() != null ? result.getDateString() : result.getDosString());
            test.setTestValue(result.getTestValue());
            Intent intent = new Intent(mContext, StatusDetailsActivity.class);
            // The details activity reads the test back under this key, so the key and the
            // parcelable type must match on both sides.
            intent.putExtra("extra_data_status", test);
            ((MainActivity) mContext).startActivityForResult(intent, 1005);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a video for the tapped result using three rules. First, a title starting with the
     * short name always wins and overwrites. Second, while no URL is set, a title containing the
     * long name is used. Third, while no URL is set, a long name containing the title is used.
     * Names are trimmed and lower-cased; for example, short name "hiv" matches the title "HIV Test
     * Explained" by the first rule.
     */
    private void getVideoLinkFromMap(RecommendedTest test) {
        if (testResults == null || testResults.size() == 0)
            return;
        try {
            Iterator<String> keys = videoMap.keySet().iterator();
            String url = null;
            String value = null;
            while (keys.hasNext()) {
                String name = keys.next();
                if (name.toLowerCase().startsWith(testResults.get(itemClicked).getShortName().trim().toLowerCase())) {
                    url = videoMap.get(name);
                    value = imageMap.get(name);
                    test.setThumbImageUrl(value);
                    test.setVideoUri(Uri.parse(url));
                } else if (TextUtils.isEmpty(url) && name.toLowerCase().contains(testResults.get(itemClicked).getLongName().trim().toLowerCase())) {
                    url = videoMap.get(name);
                    value = imageMap.get(name);
                    test.setThumbImageUrl(value);
                    test.setVideoUri(Uri.parse(url));
                } else if (TextUtils.isEmpty(url) && testResults.get(itemClicked).getLongName().trim().toLowerCase().contains(name.toLowerCase())) {
                    url = videoMap.get(name);
                    value = imageMap.get(name);
                    test.setThumbImageUrl(value);
                    test.setVideoUri(Uri.parse(url));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the content for the error panel and shows the given message; it does nothing when the
     * views are not inflated yet.
     */
    public void showNetworkErrorUI(String msg) {
        if (networkError == null) {
            return;
        } else{
            Timber.d("Showing network UI error.");

            networkError.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
            tvMsg.setText(msg);
            btnRetry.setOnClickListener(v -> {
            });
        }
    }
}
