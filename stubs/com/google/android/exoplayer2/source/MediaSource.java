// Stand-in for the ExoPlayer 2.7 API, which no registry serves in that version: media a player
// can be prepared with.
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;

import java.io.IOException;

public interface MediaSource {
    void prepare(MediaPlayer player) throws IOException;
}
