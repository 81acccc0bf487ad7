/*
 * Volley POST request that sends a JSON body and unwraps the server's common response envelope.
 * The URL is resolved once at construction and the body is built from the request object. On a
 * worker thread the raw reply is logged, parsed as NovaSdkApiBaseJsonResponse, and its data field
 * is re-parsed into the endpoint's response class. Server failures and every parse problem surface
 * as ParseError for the error listener.
 */
package com.renrato.nova.sdk.api

import android.net.Uri
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.renrato.nova.sdk.globalSdkConfig
import com.renrato.nova.sdk.exceptions.NovaApiException
import com.renrato.nova.sdk.ext.debugLog
import com.renrato.nova.sdk.ext.toJsonString
import com.renrato.nova.sdk.model.domain.NovaSdkApiBaseJsonResponse
import java.io.UnsupportedEncodingException
import java.util.UUID

@Suppress("UNCHECKED_CAST")
class GsonPostRequest<P, T>(
    private val request: P?,
    private val apiDefinition: ApiDefinition<P, T>,
    private val listener: Response.Listener<T>,
    errorListener: Response.ErrorListener,
    private val customHeaders: Map<String, String>? = null,
) : Request<T>(
    Method.POST,
    getApiUrl(apiDefinition.api),
    errorListener
) {
    private val uuid = UUID.randomUUID().toString()

    private val gson = Gson()

    companion object {
        internal fun getApiUrl (api: String): String {
            return if(api.startsWith("http://", ignoreCase = true)
                            || api.startsWith("https://", ignoreCase = true)) {
                api
            } else {
                val uri = Uri.parse(globalSdkConfig.apiUrl)
                uri.buildUpon().encodedPath(api).build().toString()
            }
        }
    }

    override fun getHeaders(): Map<String, String> {
        // Custom headers replace Volley's defaults entirely rather than merging with them.
        return customHeaders ?: super.getHeaders()
    }

    override fun setRequestQueue(requestQueue: RequestQueue?): Request<*> {
        return super.setRequestQueue(requestQueue)
    }

    override fun deliverResponse(response: T) {
        listener.onResponse(response)
    }

    override fun getBodyContentType(): String {
        return "application/json;charset=utf-8"
    }

    override fun getBody(): ByteArray {
        // A String is sent verbatim, null becomes an empty JSON object, and anything else is
        // serialized by Gson.
        val bodyString = when (request) {
            is String -> request
            null -> "{}"
            else -> {
                gson.toJson(request)
            }
        }

        return bodyString.toByteArray()
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<T> {
        return try {
            // Rebuilds the body and headers only for the log line below.
            val reqBody = String(body)
            val header = headers.toJsonString()
            val json = String(response?.data ?: ByteArray(0))
            val traceId = response?.headers?.get("ltb-trace-id") ?: "NIL"
            debugLog("NovaApiTracker " +
                    ">> Method=${ 
                         apiDefinition.api.replace("api/","")
                    }" +
                    "^Code=${response?.statusCode ?: -1}" +
                    "^TraceId=${traceId}" +
                    "^Request='${reqBody}'" +
                    "^Response=\'${json}\'" +
                    "^ReqHeader=\'${header}'"
            )

            // An empty reply makes Gson return null, and the resulting NullPointerException falls
            // into the generic catch below.
            val novaResponse = gson.fromJson(json, NovaSdkApiBaseJsonResponse::class.java)

            if (novaResponse.isSuccess()) {
                // Missing data becomes "{}", so the response class is built with its field
                // defaults.
                val s = (novaResponse.data?.toString() ?: "{}")
                Response.success(
                    gson.fromJson(s, apiDefinition.responseClass),
                    HttpHeaderParser.parseCacheHeaders(response)
                )
            } else {
                // The server's code and message travel as the ParseError's cause, which the error
                // listener in NovaSdkVolleyRequest unwraps.
                Response.error(
                    ParseError(NovaApiException(novaResponse.code, novaResponse.message))
                )
            }
        } catch (e: UnsupportedEncodingException) {
            Response.error(ParseError(e))
        } catch (e: JsonSyntaxException) {
            Response.error(ParseError(e))
        } catch (e: Exception) {
            Response.error(ParseError(e))
        }
    }
}
