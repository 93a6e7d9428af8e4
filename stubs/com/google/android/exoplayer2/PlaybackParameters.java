// Stand-in for the ExoPlayer 2.7 API, which no registry serves in that version: a type of the
// listener's signature (this player plays at normal speed only).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
