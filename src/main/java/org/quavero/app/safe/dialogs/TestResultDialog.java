/*
 * Shows a test result: fields filled from a TestResult plus an inline video played by ExoPlayer. A
 * full-screen toggle moves the video view between this dialog and a second full-screen dialog.
 * showDialog creates the player and prepares the media. The play button starts playback and, on
 * its first use, builds the full-screen dialog and wires the controller's full-screen button.
 * Player events turn the play button into a replay button once the clip ends. The player is
 * stopped and released when the main dialog is dismissed or when destroyVideo is called.
 */
package org.quavero.app.safe.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.quavero.app.safe.R;
import org.quavero.app.safe.enums.TestResultEnum;
import org.quavero.app.safe.models.TestResult;

public class TestResultDialog implements Player.EventListener {


    public Dialog dialog;
    public SimpleExoPlayerView videoPlayerView;
    Activity activity;
    /**
     * Created only on the first play click, so the full-screen open/close paths depend on that
     * click having happened.
     */
    Dialog mFullScreenDialog;
    /**
     * Swapped between the expand and shrink drawables to match the current mode.
     */
    ImageView mFullScreenIcon;
    FrameLayout mFullScreenButton;
    /**
     * True while videoPlayerView sits inside mFullScreenDialog. It decides whether the full-screen
     * button and back key open or close that dialog.
     */
    boolean mExoPlayerFullscreen = false;
    TestResult testResult;
    /**
     * Set when playback ends and never cleared. From then on, the play button restarts from
     * position 0 instead of doing first-play setup.
     */
    private boolean isReplayClicked;
    private ImageView mPlayButton;
    private SimpleExoPlayer player;

    public void showDialog(Activity activity, TestResult testResult, String videoUrl, TestResultDialogListener listener) {
        dialog = new Dialog(activity);
        this.activity = activity;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.test_result_dialog);
        this.testResult = testResult;

        TextView titleText = dialog.findViewById(R.id.testResultTitle);
        TextView getTestedBtn = dialog.findViewById(R.id.get_tested_btn);
        TextView doneBtn = dialog.findViewById(R.id.doneBtn);
        videoPlayerView = dialog.findViewById(R.id.video);
        mPlayButton = dialog.findViewById(R.id.img_play);
        TextView type = dialog.findViewById(R.id.type_of_test);
        TextView physicianName = dialog.findViewById(R.id.physician_name);
        TextView labName = dialog.findViewById(R.id.lab_name);
        TextView diagnosis = dialog.findViewById(R.id.diagnosis);
        TextView state = dialog.findViewById(R.id.state);
        TextView testDate = dialog.findViewById(R.id.test_date);

        // The player uses default track selection and is bound to the view, so the view's controls
        // drive it.
        player = ExoPlayerFactory.newSimpleInstance(activity, new DefaultTrackSelector());
        videoPlayerView.setPlayer(player);
        // The fast-forward and rewind controls each jump 5000 ms, that is, five seconds.
        videoPlayerView.setFastForwardIncrementMs(5000);
        videoPlayerView.setRewindIncrementMs(5000);

        Uri videoURI = Uri.parse(videoUrl);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(activity, Util.getUserAgent(activity, "me.safehealth"));
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Null handler and listener mean this source reports no load events to this code.
        MediaSource videoSource = new ExtractorMediaSource(videoURI, dataSourceFactory, extractorsFactory, null, null);
        // prepare starts buffering, but playWhenReady stays false until startPlayer, so the clip
        // does not autoplay.
        player.prepare(videoSource);

        titleText.setText(this.testResult.getShortName());
        type.setText("-");
        state.setText("-");
        // The numeric test value is compared with the enum values; any other value shows "-".
        if (this.testResult.getTestValue() == TestResultEnum.NEGATIVE.getValue()) {
            diagnosis.setText("Negative");
        } else if (this.testResult.getTestValue() == TestResultEnum.POSITIVE.getValue()) {
            diagnosis.setText("Positive");
        } else {
            diagnosis.setText("-");
        }
        physicianName.setText("-");
        labName.setText("Quest");
        if (this.testResult.getDos() != null) {
            // The raw string is shown first, so it stays visible if parsing below fails.
            testDate.setText(testResult.getDosString());
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
            try {
                // Input must match yyyy-MM-dd'T'HH:mm:ss and is redisplayed as day, short month
                // name and year in the default locale. Only a successful parse relabels the button
                // GET RETESTED; on failure the layout's label stays.
                String formattedDate = format.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(this.testResult.getDos()));
                testDate.setText(formattedDate);

                getTestedBtn.setText("GET RETESTED");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        // Forwards to the caller and leaves the dialog open.
        getTestedBtn.setOnClickListener(v -> listener.onGetTestedClicked());
        doneBtn.setOnClickListener(v -> dialog.dismiss());

        // First click: play, hide the proxy overlay, then create the full-screen dialog and wire
        // the button. After the clip has ended: seek to 0, play again and restore the controller
        // that onPlayerStateChanged turned off.
        mPlayButton.setOnClickListener(v -> {

            if (isReplayClicked) {
                player.seekTo(0);
                startPlayer();
                videoPlayerView.setUseController(true);
                mPlayButton.setVisibility(View.GONE);
            } else {
                startPlayer();
                mPlayButton.setVisibility(View.GONE);
                dialog.findViewById(R.id.video_proxy_view).setVisibility(View.GONE);
                initFullscreenDialog();
                initFullscreenButton();
            }

        });

        dialog.show();
        // The size is set after show() so it replaces the window size the dialog theme applies on
        // showing. The result is full width, with height following the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Stopping and releasing on dismiss frees the player's resources. The lambda parameter
        // shadows the dialog field.
        dialog.setOnDismissListener(dialog -> {
            if (player != null) {
                player.stop();
                player.release();
            }

        });

        // Registered last; playback has not started yet, so no end-of-playback event can be
        // missed.
        player.addListener(this);
    }

    /**
     * On back in full-screen mode, the video view is first moved back into the main dialog, then
     * the default handling runs.
     */
    private void initFullscreenDialog() {

        mFullScreenDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            public void onBackPressed() {
                if (mExoPlayerFullscreen)
                    closeFullscreenDialog();
                super.onBackPressed();
            }
        };
    }


    /**
     * A view can have only one parent, so it is detached before being added to the full-screen
     * dialog; otherwise ViewGroup throws IllegalStateException.
     */
    private void openFullscreenDialog() {

        ((ViewGroup) videoPlayerView.getParent()).removeView(videoPlayerView);
        mFullScreenDialog.addContentView(videoPlayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fullscreen_skrink));
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
    }

    /**
     * Moves the view back into video_container, appending it after any other children, then closes
     * the full-screen dialog and restores the expand icon.
     */
    private void closeFullscreenDialog() {

        ((ViewGroup) videoPlayerView.getParent()).removeView(videoPlayerView);
        ((FrameLayout) dialog.findViewById(R.id.video_container)).addView(videoPlayerView);
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fullscreen_expand));
    }

    /**
     * Looks up the icon and button inside the player view's controller. The controller layout must
     * contain exo_fullscreen_icon and exo_fullscreen_button for this to work.
     */
    private void initFullscreenButton() {

        PlaybackControlView controlView = videoPlayerView.findViewById(R.id.exo_controller);
        mFullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
        mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mExoPlayerFullscreen)
                    openFullscreenDialog();
                else
                    closeFullscreenDialog();
            }
        });
    }

    /**
     * Of the listener callbacks, only onPlayerStateChanged does any work; the others are empty.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * On STATE_ENDED, the overlay play button reappears as a replay button and the controller is
     * turned off, so that button is the only way to restart. playWhenReady stays true.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_ENDED) {
            isReplayClicked = true;
            mPlayButton.setVisibility(View.VISIBLE);
            videoPlayerView.setUseController(false);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Pauses by clearing playWhenReady, and only when isPlaying is true; the getPlaybackState
     * result is discarded.
     */
    public void pausePlayer(){
        if (isPlaying()){
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    /**
     * Setting playWhenReady resumes from the current position, or starts once buffering completes
     * if the player is not yet ready.
     */
    public void startPlayer(){
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }

    /**
     * Performs the same stop and release as the dismiss listener.
     */
    public void destroyVideo(){
        if (player != null){
            player.stop();
            player.release();
        }
    }

    /**
     * Playing means playWhenReady is true and the state is neither ENDED nor IDLE. A player paused
     * while READY, or one that has reached the end, returns false.
     */
    private boolean isPlaying() {
        return player != null && player.getPlaybackState() != ExoPlayer.STATE_ENDED && player.getPlaybackState() != ExoPlayer.STATE_IDLE && player.getPlayWhenReady();
    }

    /**
     * Implemented by the caller to react to the get-tested button.
     */
    public interface TestResultDialogListener {
        void onGetTestedClicked();
    }

}
