// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the answer of
// NorrilinImagePreparation.init(credential, listener); a null error means success.
package com.norrilin.acuantimagepreparation.service;

import com.norrilin.acuantcommon.model.Error;

public interface InitializationListener {
    void initializationFinished(Error error);
}
