/*
 * Splits a dot-separated token, Base64-decodes its header and payload segments, logs both, and
 * maps the payload JSON onto TokenDecodeResponse with Gson.
 */
package org.quavero.app.safe.utils;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.quavero.app.safe.models.TokenDecodeResponse;

public class JWTUtils {
    public static TokenDecodeResponse decoded(String JWTEncoded) throws Exception {
        try {
            // The dot is regex-escaped. With fewer than two segments, the index error propagates,
            // because only UnsupportedEncodingException is caught and turned into null.
            String[] split = JWTEncoded.split("\\.");
            Log.d("JWT_DECODED", "Header: " + getJson(split[0]));
            String body = getJson(split[1]);
            Log.d("JWT_DECODED", "Body: " + body);

            TokenDecodeResponse tokenDecodeResponse = new Gson().fromJson(body, TokenDecodeResponse.class);
            return tokenDecodeResponse;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        // URL_SAFE decoding expects the '-' and '_' alphabet that tokens use.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }
}
