// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: how strictly
// a document is checked; the label is the number sent to the ID endpoint.
package com.norrilin.acuantdocumentprocessing.model;

public enum AuthenticationSensitivity {
    Normal(0), High(1), Low(2);

    public final int label;

    AuthenticationSensitivity(int label) {
        this.label = label;
    }
}
