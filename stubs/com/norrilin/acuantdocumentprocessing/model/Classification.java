// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the kind of
// document an uploaded image shows, with the images (side 0 front, 1 back; light 0 white light)
// that kind has.
package com.norrilin.acuantdocumentprocessing.model;

import java.util.List;
import java.util.Map;

public class Classification {
    public Type type;

    public static class Type {
        public String name;
        public List<Map<String, Integer>> supportedImages;
    }
}
