// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the image
// preparation package that NorrilinInitializer starts; it hands the credential's authorizations to
// NorrilinImagePreparation.
package com.norrilin.acuantimagepreparation.initializer

import android.content.Context

import com.norrilin.acuantcommon.initializer.INorrilinPackage
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation

class ImageProcessorInitializer : INorrilinPackage {
    override fun initialize(credential: Credential, context: Context) {
        NorrilinImagePreparation.init(credential.secureAuthorizations)
    }
}
