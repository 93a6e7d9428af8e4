/*
 * Lists video resources fetched from the server and plays a fixed main video above the list.
 * onCreate must call initViews first, because it creates the adapter over the shared resources
 * list and finds the video container, which fetchAllResources and requestMainVideo then use. The
 * fetch appends the server's videos into that same list and notifies the adapter. Tapping a row
 * pauses the main video and opens ResourceActivity for that resource. The player is paused in
 * onPause, and released and cleared on back press or destroy.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.adapters.ResourcesAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.OnItemClickListener;
import org.quavero.app.safe.models.Resource;
import org.quavero.app.safe.models.ResourcesResponse;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.VideoPlayerManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResourcesActivity extends BaseActivity implements ActionBarListener, OnItemClickListener {

    private String TAG = ResourcesActivity.class.getSimpleName();
    private ArrayList<Resource> resources;
    private ResourcesAdapter adapter;
    private FrameLayout videoContainer;
    private VideoPlayerManager mVideoManager;
    /**
     * Fixed addresses for the main video and its thumbnail; they do not come from the fetched
     * list.
     */
    private final String mainThumbnailImageUrl =
            "https://media-assets.example/primary_video_thumbnail.png";
    private final String mainVideoUrl =
            "https://media-assets.example/primary_video_1280.mp4";

    /**
     * The list exists from construction so the adapter can wrap it in initViews and later fetches
     * can fill it in place.
     */
    public ResourcesActivity() {
        resources = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources);
        // initViews goes first: requestMainVideo reads videoContainer and the fetch callback calls
        // adapter, and both are set there.
        initViews();
        fetchAllResources();
        requestMainVideo();
        requestMainThumbImage();
    }

    private void requestMainThumbImage() {
        ImageView videoProxy = findViewById(R.id.video_proxy_view);
        Picasso.with(this).load(mainThumbnailImageUrl).placeholder(null).into(videoProxy);
    }

    private void requestMainVideo() {
        Uri uri = Uri.parse(mainVideoUrl);
        mVideoManager = new VideoPlayerManager(this, videoContainer, uri);
    }

    private void fetchAllResources() {
        // With no connection nothing is requested and the list stays empty; this method makes no
        // later attempt.
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is captured by the callback and dismissed in both onResponse and onFailure.
        LoadingProgressDialog loadingProgressDialog = LoadingProgressDialog.show(this);

        APIUtils.getResources(new Callback<ResourcesResponse>() {
            @Override
            public void onResponse(Call<ResourcesResponse> call, Response<ResourcesResponse> response) {
                loadingProgressDialog.dismiss();
                // A response with no body or no videos counts as a server error; this includes an
                // error status, for which Retrofit gives a null body.
                if (response != null && response.body() != null && response.body().getVideos() != null) {
                    // addAll appends, so a second successful fetch would add to the rows rather
                    // than replace them; notifyDataSetChanged then redraws every row.
                    resources.addAll(response.body().getVideos());
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ResourcesActivity.this,
                            "Server error, please try again after sometime!",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResourcesResponse> call, Throwable t) {
                // A network failure is logged and a message is shown. The list keeps its
                // current contents.
                Log.e(TAG, "onFailure: " + t.getMessage());
                loadingProgressDialog.dismiss();
                Toast.makeText(ResourcesActivity.this,
                        "Unable to load resources, please try again!",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        HeaderView headerView = findViewById(R.id.header_view);
        RecyclerView recyclerView = findViewById(R.id.resourcesRecyclerView);
        // This activity is passed as the click listener, so row taps arrive in onItemClick with
        // the row position.
        adapter = new ResourcesAdapter(this, resources, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        headerView.setActionBarListener(this);

        videoContainer = findViewById(R.id.video_container);
    }

    @Override
    public void onLeftIconClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoManager != null) {
            mVideoManager.pausePlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(int position) {
        // position indexes the same list the adapter shows, so it must lie within the list's
        // current size.
        Resource item = resources.get(position);
        // A null or empty media address shows a message instead of opening the detail screen,
        // which parses that address.
        if (TextUtils.isEmpty(item.getMediaURL())) {
            Toast.makeText(this, "Video data not found, please try again!", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, ResourceActivity.class);
            intent.putExtra("resource_item", item);
            // The main video is paused before the detail screen starts its own player.
            if (mVideoManager != null) {
                mVideoManager.pausePlayer();
            }
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases the player here and in onDestroy(). onPause() just pauses it.
        if (mVideoManager!=null){
            mVideoManager.destroyVideo();
            // Clearing the field makes the null check in onDestroy skip a second destroyVideo
            // call.
            mVideoManager = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoManager != null) {
            mVideoManager.destroyVideo();
            mVideoManager = null;
        }
        super.onDestroy();
    }
}
