// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: finishes the
// older initialization that NorrilinImagePreparation.init(credential, listener) starts.
package com.norrilin.acuantimagepreparation

import com.norrilin.acuantcommon.initializer.SecureAuthorizations
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.service.ConnectInitializationWS
import com.norrilin.acuantimagepreparation.service.InitializationListener

internal class InitializeNetworkListener(
    private val listener: InitializationListener,
    private val credential: Credential,
) : ConnectInitializationWS.Listener {
    override fun initializationFinished(authorizations: SecureAuthorizations?, error: Error?) {
        if (error == null && authorizations != null) {
            credential.secureAuthorizations = authorizations
            Credential.init(credential)
            NorrilinImagePreparation.init(authorizations)
        }
        NorrilinImagePreparation.callListener(listener, error)
    }
}
