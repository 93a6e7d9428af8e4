// Stand-in for the ExoPlayer 2.7 API, which no registry serves in that version: where the media
// is read from, given to the platform MediaPlayer.
package com.google.android.exoplayer2.upstream;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    void open(MediaPlayer player, Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
