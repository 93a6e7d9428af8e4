// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the answer
// of NorrilinDocumentProcessor.deleteInstance.
package com.norrilin.acuantdocumentprocessing.service.listener;

public interface DeleteListener {
    void instanceDeleted(boolean isSuccess);
}
