// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: a package that
// NorrilinInitializer starts with the credential it has read.
package com.norrilin.acuantcommon.initializer;

import android.content.Context;

import com.norrilin.acuantcommon.model.Credential;

public interface INorrilinPackage {
    void initialize(Credential credential, Context context);
}
