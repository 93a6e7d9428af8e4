// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves. Reads the
// SDK configuration from the app's assets, for example:
//   <norrilin><username>u</username><password>p</password><subscription>s</subscription>
//   <id_endpoint>https://host</id_endpoint><ip_liveness>true</ip_liveness></norrilin>
// The system property "safe.norrilin.url", when set, replaces id_endpoint (a run or a test points
// it at the stand-in backend). Without a readable configuration, or without username, password or
// id_endpoint, initialization fails.
package com.norrilin.acuantcommon.initializer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.norrilin.acuantcommon.exception.NorrilinException;
import com.norrilin.acuantcommon.model.Credential;
import com.norrilin.acuantcommon.model.Error;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NorrilinInitializer {
    public static final int ERROR_CONFIGURATION = -1;
    public static final int ERROR_CREDENTIAL = -2;

    private NorrilinInitializer() {
    }

    public static void initialize(String configFile, Context context, List<? extends INorrilinPackage> packages,
                                  INorrilinPackageCallback callback) throws NorrilinException {
        if (TextUtils.isEmpty(configFile) || context == null || callback == null) {
            throw new NorrilinException("A configuration file, a context and a callback are needed");
        }
        Map<String, String> config = new HashMap<>();
        try (InputStream in = context.getAssets().open(configFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    config.put(parser.getName(), parser.nextText().trim());
                }
            }
        } catch (IOException | XmlPullParserException e) {
            callback.onInitializeFailed(Collections.singletonList(
                    new Error(ERROR_CONFIGURATION, "Could not read " + configFile + ": " + e.getMessage())));
            return;
        }
        Credential credential = new Credential();
        credential.username = config.get("username");
        credential.password = config.get("password");
        credential.subscription = config.get("subscription");
        credential.endpoints.idEndpoint = System.getProperty("safe.norrilin.url", config.get("id_endpoint"));
        if (TextUtils.isEmpty(credential.username) || TextUtils.isEmpty(credential.password)
                || TextUtils.isEmpty(credential.endpoints.idEndpoint)) {
            callback.onInitializeFailed(Collections.singletonList(
                    new Error(ERROR_CREDENTIAL, "The configuration lacks a username, password or id_endpoint")));
            return;
        }
        // This stub sets the authorizations from the configuration file alone and always grants
        // basic authentication, whereas the SDK asks its service what the subscription allows.
        SecureAuthorizations authorizations = new SecureAuthorizations();
        authorizations.basicAuth = true;
        authorizations.ipLiveness = Boolean.parseBoolean(config.get("ip_liveness"));
        credential.secureAuthorizations = authorizations;
        Credential.init(credential);
        if (packages != null) {
            for (INorrilinPackage norrilinPackage : packages) {
                norrilinPackage.initialize(credential, context);
            }
        }
        callback.onInitializeSuccess();
    }
}
