// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: what the
// credential is allowed to do.
package com.norrilin.acuantcommon.initializer;

import com.norrilin.acuantcommon.type.ProcessingMode;

public class SecureAuthorizations {
    public boolean basicAuth;
    public boolean ozoneAuth;
    /** Whether the subscription includes the IP (iProov) liveness check. */
    public boolean ipLiveness;
    public ProcessingMode processingMode = ProcessingMode.Default;
}
