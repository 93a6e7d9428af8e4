/*
 * Shows details for one recommended test passed in the intent: its date, a status label, a
 * description, a thumbnail and a video player. The bottom button closes the screen with RESULT_OK,
 * and its label reads GET RE-TESTED when the result is negative or positive. The player is paused
 * in onPause, and released on back press and again in onDestroy.
 */
package org.quavero.app.safe.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.quavero.app.safe.R;
import org.quavero.app.safe.enums.TestResultEnum;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.RecommendedTest;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.VideoPlayerManager;

public class StatusDetailsActivity extends BaseActivity implements ActionBarListener {

    private VideoPlayerManager mVideoManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_details);
        // The extra is required, because init and getVideoUri both use it without a null check.
        RecommendedTest recommendedTest = getIntent().getParcelableExtra("extra_data_status");
        init(recommendedTest);
        Uri uri = recommendedTest.getVideoUri();
        // The player is built after init, and its container is looked up directly rather than kept
        // in a field.
        mVideoManager = new VideoPlayerManager(this, findViewById(R.id.video_container), uri);
    }

    private void init(RecommendedTest recommendedTest) {
        TextView tv_date = findViewById(R.id.tv_date_test);
        // When there is no parsed date, the date field keeps its layout text.
        if (recommendedTest.getDateParsedString() != null){
            tv_date.setText(recommendedTest.getDateParsedString());
        }
        TextView tv_status = findViewById(R.id.tv_test_status);
        tv_status.setText(getTestStatus(recommendedTest));
        TextView description = findViewById(R.id.resource_title);
        TextView description_more = findViewById(R.id.resource_description);
        final String shortName = recommendedTest.getShortName();

        description.setText("About " + recommendedTest.getShortName());
        description_more.setText(recommendedTest.getDescription());

        ImageView videoProxy = findViewById(R.id.video_proxy_view);
        Picasso.with(this).load(recommendedTest.getThumbImageUrl()).placeholder(null).into(videoProxy);
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setHeaderLineVisiblity(View.GONE);
        headerView.setTitle(shortName);
        headerView.setActionBarListener(this);

        // Compares the raw test value with the two enum values; any other result keeps the
        // layout's button label.
        if (recommendedTest.getTestValue() == TestResultEnum.NEGATIVE.getValue()
                || recommendedTest.getTestValue() == TestResultEnum.POSITIVE.getValue()) {
            ((TextView) findViewById(R.id.get_tested_btn)).setText("GET RE-TESTED");
        }
        findViewById(R.id.get_tested_btn).setOnClickListener(view -> {
            // RESULT_OK is set before going back, so the caller can react to the button press.
            setResult(RESULT_OK);
            onBackPressed();
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // mVideoManager is not cleared here, so onDestroy calls destroyVideo on it again.
        if (mVideoManager!=null){
            mVideoManager.destroyVideo();
        }

    }

    @Override
    protected void onDestroy() {
        if (mVideoManager!=null){
            mVideoManager.destroyVideo();
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoManager != null) {
            mVideoManager.pausePlayer();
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
     * Maps the numeric test value to a label, e.g. 3 gives "Equivocal"; any value outside -1 to 3
     * gives an empty string, so 4 shows no status.
     */
    private String getTestStatus(RecommendedTest recommendedTest) {
        String testStatus = "";
        switch (recommendedTest.getTestValue()){
            case -1:
                testStatus = "Pending Review";
                break;
            case 0:
                testStatus = "Negative";
                break;
            case 1:
                testStatus = "Positive";
                break;
            case 2:
                testStatus = "Untested";
                break;
            case 3:
                testStatus = "Equivocal";
                break;
            default:
                break;
        }
        return testStatus;
    }
}
