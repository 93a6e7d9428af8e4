// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the answer
// of NorrilinDocumentProcessor.getData.
package com.norrilin.acuantdocumentprocessing.service.listener;

import com.norrilin.acuantdocumentprocessing.model.ProcessingResult;

public interface GetDataListener {
    void processingResultReceived(ProcessingResult result);
}
