/*
 * Creates a document instance on the ID endpoint. The background step builds a JSON request from
 * the id options, the credential's subscription and device fields, then posts it. The post-execute
 * step turns the outcome into one listener callback carrying either the instance id or error -13.
 * The processing mode is read once at construction and decides the requested process mode.
 */
package com.norrilin.acuantdocumentprocessing.service

import android.os.Build

import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.type.ProcessingMode
import com.norrilin.acuantdocumentprocessing.model.IdOptions
import com.norrilin.acuantdocumentprocessing.service.listener.CreateInstanceListener

import java.net.HttpURLConnection
import java.net.URL

class ConnectCreateInstaceService(private val idOptions: IdOptions, private val createInstanceListener: CreateInstanceListener) : WebService() {
    private val mode: ProcessingMode

    init {
        credential = Credential.get()
        // Construction needs Credential.get() to return a credential, since the !! throws
        // otherwise; the same credential later supplies the subscription and endpoint.
        mode = credential!!.secureAuthorizations.processingMode
    }

    private val isOnlyExtractionMode: Boolean
        get() = mode == ProcessingMode.Default || mode == ProcessingMode.DataCapture


    override fun doInBackground(vararg objects: Any): Void? {
        try {
            // Only Authentication mode yields 2. Default reaches the inner branch where
            // isOnlyExtractionMode is true, giving 1, and every other non-Authentication mode also
            // gives 1.
            var processValue = if (mode == ProcessingMode.Default) if (isOnlyExtractionMode) 1 else 2 else
                if (mode != ProcessingMode.Authentication) 1 else 2
            val croppingExpectedSize = if (idOptions.isHealthCard) 1 else 0
            // Health cards are always sent with process mode 1
            if (idOptions.isHealthCard) processValue = 1
            val contentString = ("{\"AuthenticationSensitivity\": " + idOptions.authenticationSensitivity.label +
                    ",\"ClassificationMode\": 0," +
                    "\"Device\": {\"HasContactlessChipReader\": false," + "\"HasMagneticStripeReader\": false," + "\"SerialNumber\": \"Android SDK " +
                    "11.4.7" +
                    "\",\"Type\": {" + "\"Manufacturer\": \"" + Build.MANUFACTURER + "\",\"Model\": \"" + Build.MODEL + "\"," + "\"SensorType\": 3" + "}},\"ImageCroppingExpectedSize\": " + croppingExpectedSize + ",\"ImageCroppingMode\": 0" +
                    ",\"ManualDocumentType\": null" + ",\"ProcessMode\": " + processValue + ",\"SubscriptionId\": \"" + credential!!.subscription + "\"}")
            val url = URL(java.lang.String.format("%s/AssureIDService/Document/Instance", credential!!.endpoints.idEndpoint))
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            setHeaders(connection, isHealthCard = idOptions.isHealthCard)
            setPayload(connection, contentString)
            setResponse(connection)
        } catch (e: Exception) {
            // The listener is not called here; the message is kept in responseText, and
            // onPostExecute chooses the branch by responseCode.
            responseText = e.message
        }

        return null
    }

    override fun onPostExecute(`object`: Void?) {
        super.onPostExecute(`object`)
        if (this.responseCode == 201) {
            var instanceID: String? = null
            if (this.responseText != null) {
                // Drops the first and last characters of the body, so a quoted "abc" becomes abc,
                // and stores that back as responseText.
                instanceID = this.responseText!!.substring(1, this.responseText!!.length - 1)
                responseText = instanceID
            }
            createInstanceListener.instanceCreated(instanceID, null)
        } else {
            val error = Error(-13, "Could not create connect Instance")
            createInstanceListener.instanceCreated(null, error)
        }
    }
}
