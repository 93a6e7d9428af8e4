// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves.
package com.norrilin.acuantcommon.type;

public enum ProcessingMode {
    Default, DataCapture, Authentication
}
