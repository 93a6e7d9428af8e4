/*
 * Declares a callback that switches a progress state on or off.
 */
package org.quavero.app.safe.norrilin

interface NorrilinProgressListener {
    fun setProgress(inProgress: Boolean)
}
