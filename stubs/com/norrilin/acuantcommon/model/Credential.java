// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the account
// NorrilinInitializer read from the configuration (null before initialization).
package com.norrilin.acuantcommon.model;

import com.norrilin.acuantcommon.initializer.SecureAuthorizations;

public class Credential {
    private static Credential current;

    public String username;
    public String password;
    public String subscription;
    public Endpoints endpoints = new Endpoints();
    public SecureAuthorizations secureAuthorizations;

    public static Credential get() {
        return current;
    }

    public static void init(Credential credential) {
        current = credential;
    }

    public SecureAuthorizations getAuth() {
        return secureAuthorizations;
    }
}
