// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the options
// the camera screen is started with.
package com.norrilin.acuantcamera.camera

import java.io.Serializable

class NorrilinCameraOptions(val allowBox: Boolean = true, val autoCapture: Boolean = true) : Serializable
