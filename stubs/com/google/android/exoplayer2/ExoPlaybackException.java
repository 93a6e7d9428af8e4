// Stand-in for the ExoPlayer 2.7 API, which no registry serves in that version: why playback
// stopped.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
