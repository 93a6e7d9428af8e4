/*
 * Shows one resource passed in through the launching intent: its thumbnail, title, description and
 * a video player for its media address. onCreate reads the resource and parses its media address
 * before initViews builds the views, so initViews relies on both fields being set first. The
 * player made in initViews is paused in onPause, and released both on back press and again in
 * onDestroy.
 */
package org.quavero.app.safe.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.Resource;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.VideoPlayerManager;

public class ResourceActivity extends BaseActivity implements ActionBarListener {

    private Resource resource;
    private Uri uri;
    private VideoPlayerManager mVideoManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        // Requires the "resource_item" extra; without it resource is null and the next line throws
        // when it calls getMediaURL.
        resource = getIntent().getParcelableExtra("resource_item");
        uri = Uri.parse(resource.getMediaURL());
        initViews();
    }

    private void initViews() {
        TextView description = findViewById(R.id.resource_title);

        final TextView description_more = findViewById(R.id.resource_description);
        HeaderView headerView = findViewById(R.id.header_view);
        FrameLayout videoLayout = findViewById(R.id.video_container);
        ImageView videoProxy = findViewById(R.id.video_proxy_view);
        // The thumbnail loads asynchronously into the image view that stands in for the video
        // until playback.
        Picasso.with(this).load(resource.getThumbnailURL()).placeholder(null).into(videoProxy);
        description.setText("About " + resource.getTitle());

        description_more.setText(this.resource.getDescription());

        headerView.setTitle(resource.getTitle());
        headerView.setActionBarListener(this);
        // The player is bound to the video container and to the uri parsed in onCreate.
        mVideoManager = new VideoPlayerManager(this, videoLayout, uri);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The field is not cleared after release, so when back press leads to onDestroy,
        // destroyVideo is called a second time on the same manager.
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
}
