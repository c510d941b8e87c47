package com.application.vin01.vin01.utils

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient

/**
 * A GET request whose result is always delivered on the main thread.
 */
class Request {
    /**
     * Must hold a full http(s) address before sendRequest. Otherwise Request.Builder throws on the
     * caller's thread.
     */
    var url: String = ""

    /**
     * When set, a successful body is saved to this file and responseBody is null.
     */
    var filePath: String? = null

    /**
     * httpCode is null when no reply arrived.
     */
    data class Response(val isSuccess: Boolean, val httpCode: Int?, val responseBody: String?)

    fun sendRequest(callback: (Response) -> Unit) {
        /**
         * Posting through the main looper delivers the callback on the main thread whatever thread
         * called.
         */
        val handler = Handler(Looper.getMainLooper())
        val request = okhttp3.Request.Builder().url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // No reply means isSuccess is false and both code and body are null.
                handler.post { callback(Response(false, null, null)) }
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                // The body is read here, on the OkHttp thread; only the result goes to the main one.
                val result = try {
                    response.use {
                        // filePath is read when the reply arrives, so a change made after
                        // sendRequest still applies.
                        val path = filePath
                        if (path != null) {
                            if (it.isSuccessful) {
                                // A failed reply leaves any existing file untouched.
                                File(path).writeBytes(it.body?.bytes() ?: ByteArray(0))
                            }
                            Response(it.isSuccessful, it.code, null)
                        } else {
                            // The body is kept for error codes too, so callers can read the
                            // server's message.
                            Response(it.isSuccessful, it.code, it.body?.string())
                        }
                    }
                } catch (e: IOException) {
                    Response(false, null, null)
                }
                handler.post { callback(result) }
            }
        })
    }

    companion object {
        // One client for all requests, so connections and threads are shared.
        private val client: OkHttpClient by lazy { OkHttpClient() }
    }
}
