// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the answer
// of NorrilinDocumentProcessor.createInstance (an id, or an error).
package com.norrilin.acuantdocumentprocessing.service.listener;

import com.norrilin.acuantcommon.model.Error;

public interface CreateInstanceListener {
    void instanceCreated(String instanceId, Error error);
}
