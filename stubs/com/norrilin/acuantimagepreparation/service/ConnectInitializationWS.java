// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the older
// initialization of the image preparation package. It grants basic authorization to a credential
// that names a username, password and endpoint, and refuses one that does not.
package com.norrilin.acuantimagepreparation.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.norrilin.acuantcommon.initializer.SecureAuthorizations;
import com.norrilin.acuantcommon.model.Error;

public class ConnectInitializationWS extends AsyncTask<Void, Void, Void> {
    public interface Listener {
        void initializationFinished(SecureAuthorizations authorizations, Error error);
    }

    private final String username;
    private final String password;
    private final String endpoint;
    private Listener listener;
    private SecureAuthorizations authorizations;

    public ConnectInitializationWS(String username, String password, String subscription, String endpoint) {
        this.username = username;
        this.password = password;
        this.endpoint = endpoint;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(endpoint)) {
            authorizations = new SecureAuthorizations();
            authorizations.basicAuth = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null) {
            listener.initializationFinished(authorizations,
                    authorizations == null ? new Error(-2, "The credential lacks a username, password or endpoint") : null);
        }
    }
}
