// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the answer of
// NorrilinInitializer.initialize.
package com.norrilin.acuantcommon.initializer;

import com.norrilin.acuantcommon.model.Error;

import java.util.List;

public interface INorrilinPackageCallback {
    void onInitializeSuccess();

    void onInitializeFailed(List<? extends Error> errors);
}
