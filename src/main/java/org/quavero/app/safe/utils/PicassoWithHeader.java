package org.quavero.app.safe.utils;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.quavero.app.safe.SafeApp;

/**
 * Picasso for images that the backend serves only to a signed-in member, such as the avatar: each
 * request carries the member's current "Authorization: Bearer ..." header.
 */
public class PicassoWithHeader {

    /**
     * Built once and shared, so repeated loads reuse one cache and thread pool. The token is read
     * per request, so a refreshed token is used at once.
     */
    private static Picasso picasso;

    public PicassoWithHeader(Context context) {
        synchronized (PicassoWithHeader.class) {
            if (picasso == null) {
                picasso = new Picasso.Builder(context.getApplicationContext())
                        .downloader(new AuthorizedDownloader(context.getApplicationContext()))
                        .build();
            }
        }
    }

    public Picasso getPicasso() {
        return picasso;
    }

    private static class AuthorizedDownloader extends UrlConnectionDownloader {

        AuthorizedDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection openConnection(Uri path) throws IOException {
            HttpURLConnection connection = super.openConnection(path);
            connection.setRequestProperty("Authorization", SafeApp.getAuth0Token());
            return connection;
        }
    }
}
