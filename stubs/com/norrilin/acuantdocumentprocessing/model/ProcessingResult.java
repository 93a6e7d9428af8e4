// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the data read
// from a document; error is set when there is none.
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantcommon.model.Error;

public class ProcessingResult {
    public Error error;
}
