// Stand-in for the ExoPlayer 2.7 API, which no registry serves in that version: the platform
// player reads the container formats itself.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
