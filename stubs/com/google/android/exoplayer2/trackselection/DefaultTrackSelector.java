// Stand-in for the ExoPlayer 2.7 API, which no registry serves in that version: the platform
// player picks the tracks itself, so there is nothing to choose.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
