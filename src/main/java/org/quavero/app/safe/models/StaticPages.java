package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;

/**
* Holds the response for static pages.
*/

public class StaticPages {

    @Expose
    private String document;

    public String getDocument() {
        return document;
    }
}
