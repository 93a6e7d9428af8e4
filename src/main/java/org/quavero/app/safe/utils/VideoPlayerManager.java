package org.quavero.app.safe.utils;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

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
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.quavero.app.safe.R;

/**
 * Plays one video inside a container that holds the player view (@id/video), a play button
 * (@id/img_play) and the thumbnail shown before the first play (@id/video_proxy_view), the same
 * views the test result dialog uses. The video is prepared at once and starts on the play button;
 * when it ends the button comes back and replays it from the start.
 */
public class VideoPlayerManager implements Player.EventListener {

    private final SimpleExoPlayerView videoPlayerView;
    private final ImageView mPlayButton;
    private final View mVideoProxy;
    private SimpleExoPlayer player;
    /**
     * Set once playback first ends; the play button then rewinds to 0 and turns the controls back
     * on.
     */
    private boolean isReplayClicked;

    public VideoPlayerManager(Context context, View container, Uri uri) {
        videoPlayerView = container.findViewById(R.id.video);
        mPlayButton = container.findViewById(R.id.img_play);
        mVideoProxy = container.findViewById(R.id.video_proxy_view);

        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());
        videoPlayerView.setPlayer(player);
        // Fast-forward and rewind both jump 5 s, as in the test result dialog.
        videoPlayerView.setFastForwardIncrementMs(5000);
        videoPlayerView.setRewindIncrementMs(5000);

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()));
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The two nulls mean no event handler and no source listener.
        MediaSource videoSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
        player.prepare(videoSource);
        player.addListener(this);

        mPlayButton.setOnClickListener(v -> {
            // After destroyVideo() there is nothing left to play.
            if (player == null) {
                return;
            }
            if (isReplayClicked) {
                player.seekTo(0);
                videoPlayerView.setUseController(true);
            } else {
                mVideoProxy.setVisibility(View.GONE);
            }
            player.setPlayWhenReady(true);
            mPlayButton.setVisibility(View.GONE);
        });
    }

    /**
     * Pauses only while actually playing; the play position is kept.
     */
    public void pausePlayer() {
        if (isPlaying()) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Stops and releases the player. Screens call it from more than one place, so a second call
     * does nothing.
     */
    public void destroyVideo() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    private boolean isPlaying() {
        return player != null && player.getPlaybackState() != ExoPlayer.STATE_ENDED
                && player.getPlaybackState() != ExoPlayer.STATE_IDLE && player.getPlayWhenReady();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // At the end the play button returns as a replay button and the controls are hidden.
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
}
