// Stand-in for the ExoPlayer 2.7 API, which no registry serves in that version: reads a local
// or network URI, sending the user agent with network requests.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.util.Collections;

public class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return (player, uri) -> player.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
    }
}
