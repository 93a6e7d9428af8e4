// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the data read
// from an identity document. result is an AuthenticationResult code.
package com.norrilin.acuantdocumentprocessing.model;

import java.util.ArrayList;
import java.util.List;

public class IDResult extends ProcessingResult {
    public int result;
    public Fields fields = new Fields();
    public Images images = new Images();
    public Biographic biographic = new Biographic();

    public static class Fields {
        public List<DataField> dataFieldReferences = new ArrayList<>();
    }

    public static class DataField {
        public String key;
        public String type;
        public String value;

        public DataField(String key, String type, String value) {
            this.key = key;
            this.type = type;
            this.value = value;
        }
    }

    public static class Images {
        public List<DocumentImage> images = new ArrayList<>();
    }

    public static class DocumentImage {
        public int side;
        public String uri;
    }

    /** Dates as MM-dd-yyyy, or "" when the document gave none. */
    public static class Biographic {
        public String birthDate = "";
        public String expirationDate = "";
    }
}
