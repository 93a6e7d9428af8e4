// Stand-in for the ExoPlayer 2.7 API, which no registry serves in that version.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
