/*
 * Builds a Volley POST call for one API definition, sends the request object as JSON with
 * caller-supplied headers, and parses the reply. In parseNetworkResponse, the exchange is logged
 * and the common envelope is read; on success its data field becomes the definition's response
 * type. A failed envelope or any parse exception turns into a ParseError for the error listener.
 */
package api

import android.net.Uri
import config.SdkConfigHolder
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.renrato.nova.sdk.model.domain.NovaSdkApiBaseJsonResponse
import com.renrato.nova.sdk.model.domain.request.NovaSdkPublicRequest
import exception.ApiException
import util.ApiLogger
import util.ClassNameUtil
import java.io.UnsupportedEncodingException
import java.util.UUID

/**
 * POST request that sends a JSON body and unwraps the SDK's base response into the API's response type.
 */
internal class ApiRequest<P : Any?, T : Any?>(requestBody: NovaSdkPublicRequest?,
                                              private val apiDefinition: ApiDefinition<P?, T?>, private val listener: Response.Listener<T?>, errorListener: Response.ErrorListener,
                                              private val headers: Map<String, String>?) : Request<T?>(Method.POST, ApiUrlBuilder.buildUrl(apiDefinition.path()), errorListener) {
    private val requestBody: P?
    private val gson: Gson

    override fun getHeaders(): Map<String, String> {
        // Null headers fall back to Volley's default map, so no signing headers are sent in that
        // case.
        return headers ?: super.getHeaders()
    }

    override fun setRequestQueue(queue: RequestQueue?): Request<*> {
        val request = super.setRequestQueue(queue)
        return request
    }

    override fun deliverResponse(response: T?) {
        listener.onResponse(response)
    }

    override fun getBodyContentType(): String {
        return "application/json;charset=utf-8"
    }

    // A String body is sent as-is, anything else is serialized to JSON
    override fun getBody(): ByteArray {
        // A null body is sent as the empty JSON object "{}"; toByteArray encodes UTF-8, which
        // matches the declared charset.
        val jsonBody = if (requestBody is String) requestBody as String? else if (requestBody != null) gson.toJson(requestBody!!) else "{}"
        return jsonBody!!.toByteArray()
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<T?> {
        return try {
            // getBody runs again here, so the logged request is a fresh serialization of the body.
            val req = String(body)
            val reqHeader = ClassNameUtil.headersToString(getHeaders())
            val resp = String(response?.data ?: ByteArray(0))
            val traceId = getNonNull(response?.headers, "ltb-trace-id", "NIL")
            // Fields are joined with '^'. The path loses its "api/" segment, so "api/user/info"
            // logs as "user/info", and a missing response logs code -1.
            ApiLogger.log("NovaApiTracker >>" + " Method=" + apiDefinition.path().replace("api/", "") + "^Code=" + (response?.statusCode ?: -1) + "^TraceId=" + traceId + "^Request='" + req + "'^Response='" + resp + "'^ReqHeader='" + reqHeader + '\'')
            // An empty response body makes fromJson return null, and the isSuccess read then
            // throws, which lands in the generic catch below.
            val baseResponse = gson.fromJson(resp, NovaSdkApiBaseJsonResponse::class.java)
            if (baseResponse.isSuccess) {
                // Missing data is treated as an empty JSON object before it is converted into
                // responseType.
                val jsonData = (if (baseResponse.data != null) baseResponse.data else "{}").toString()
                val obj = gson.fromJson(jsonData, apiDefinition.responseType())
                Response.success(obj, HttpHeaderParser.parseCacheHeaders(response))
            } else {
                // The ApiException is kept as the cause so the error listener can recover the
                // server's code and message.
                Response.error(ParseError(ApiException(baseResponse.code, baseResponse.message)))
            }
        } catch (e: UnsupportedEncodingException) {
            Response.error(ParseError(e))
        } catch (e: JsonSyntaxException) {
            Response.error(ParseError(e))
        } catch (e: Exception) {
            Response.error(ParseError(e))
        }
    }

    internal object ApiUrlBuilder {
        fun buildUrl(api: String): String {
            val config = SdkConfigHolder.config()
            val uri = Uri.parse(config.apiUrl)
            val builder = uri.buildUpon()
            // encodedPath replaces the whole path of the configured URL, so any path in apiUrl is
            // dropped while the scheme, host and query stay.
            builder.encodedPath(api)
            return builder.build().toString()
        }
    }

    companion object {
        private fun getNonNull(pairs: Map<String, String>?, key: String, def: String): String {
            return pairs?.get(key) ?: def
        }
    }

    init {
        this.requestBody = requestBody as P
        gson = Gson()
        val reqId = UUID.randomUUID().toString()
    }
}
