/*
 * Blocks the calling thread until the manager stops capturing image data, then on the UI thread
 * pairs the captured document face with the selfie. When both exist it shows progress and starts a
 * face match, which reports to FacialMatchFinishedListener. When either is missing it clears the
 * manager's selfie-capturing flag.
 */
package org.quavero.app.safe.norrilin

import com.norrilin.acuantfacematchsdk.NorrilinFaceMatch
import com.norrilin.acuantfacematchsdk.model.FacialMatchData

internal class FacialMatchWaiter(
    private val manager: NorrilinSDKManager,
) : () -> Unit {
    override fun invoke() {
        // Wait until the captured image data is ready
        while (manager.capturingImageData) {
            // Polls every 100 ms, and the loop has no time limit, so it waits as long as
            // capturingImageData stays true.
            Thread.sleep(100)
        }
        // If mContext is null, nothing is scheduled: no match starts and the selfie flag is left
        // unchanged.
        manager.mContext?.runOnUiThread(
            object : Runnable {
                override fun run() {
                    val facialMatchData = FacialMatchData()
                    facialMatchData.faceImageOne = manager.capturedFaceImage
                    facialMatchData.faceImageTwo = manager.capturedSelfieImage
                    if (facialMatchData.faceImageOne != null && facialMatchData.faceImageTwo != null) {
                        manager.setProgress(true, "Matching selfie...")
                        NorrilinFaceMatch.processFacialMatch(
                            facialMatchData,
                            FacialMatchFinishedListener(manager),
                        )
                    } else {
                        manager.capturingSelfieImage = false
                    }
                }
            },
        )
    }
}
