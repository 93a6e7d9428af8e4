// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the base of
// the SDK's calls to its ID endpoint (ConnectCreateInstaceService): Basic authentication from the
// credential, a JSON body, and the reply's status and text.
package com.norrilin.acuantdocumentprocessing.service

import android.os.AsyncTask
import android.util.Base64

import com.norrilin.acuantcommon.model.Credential

import java.net.HttpURLConnection

abstract class WebService : AsyncTask<Any, Void, Void?>() {
    protected var credential: Credential? = null
    protected var responseCode = 0
    protected var responseText: String? = null

    protected fun setHeaders(connection: HttpURLConnection, isHealthCard: Boolean) {
        val userPassword = "${credential!!.username}:${credential!!.password}"
        connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(userPassword.toByteArray(), Base64.NO_WRAP))
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("X-Document-Kind", if (isHealthCard) "HealthCard" else "Id")
    }

    protected fun setPayload(connection: HttpURLConnection, payload: String) {
        connection.doOutput = true
        connection.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
    }

    protected fun setResponse(connection: HttpURLConnection) {
        responseCode = connection.responseCode
        val stream = if (responseCode < 400) connection.inputStream else connection.errorStream
        responseText = stream?.bufferedReader()?.use { it.readText() }
        connection.disconnect()
    }
}
