// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the answer
// of NorrilinDocumentProcessor.uploadImage (the image's classification, or an error).
package com.norrilin.acuantdocumentprocessing.service.listener;

import com.norrilin.acuantcommon.model.Error;
import com.norrilin.acuantdocumentprocessing.model.Classification;

public interface UploadImageListener {
    void imageUploaded(Error error, Classification classification);
}
