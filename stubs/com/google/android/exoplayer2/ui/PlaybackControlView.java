// Stand-in for the ExoPlayer 2.7 API, which no registry serves in that version: the controls
// over the video. The app's layout declares it inside the SimpleExoPlayerView, with the app's own
// buttons (the fullscreen button) as its children; the player view shows or hides it.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlaybackControlView extends FrameLayout {
    public PlaybackControlView(Context context) {
        super(context);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
