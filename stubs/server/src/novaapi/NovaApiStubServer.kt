// Stand-in for the Nova API server, which can't be had here: a small working replacement that keeps
// its coupons in stubs/server/coupons.json and its verify state in memory. It listens on 127.0.0.1
// only, checks each request's sign the way NovaSigner makes it (salt read at start from the
// "nova-sdk.salt" system property, the setting the FsKeychains stand-in reads) and answers in the
// SDK's response envelope.
package novaapi

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.TreeMap

/**
 * Everything is set up at construction: the coupon file is read, the salt is taken and the socket
 * is bound. A missing or malformed data file therefore fails here, not on the first request. The
 * data file path is relative to the working directory.
 */
class NovaApiStubServer(port: Int = 0, dataFile: File = File("stubs/server/coupons.json")) {
    /**
     * Carries an API error code. answer turns it into a failure envelope with that code and
     * message.
     */
    private class BusinessError(val code: String, message: String) : Exception(message)

    private val gson = Gson()
    /**
     * Loaded once and never written. All changes to verify state live in verified.
     */
    private val coupons: List<JsonObject> =
        JsonParser.parseString(dataFile.readText()).asJsonArray.map { it.asJsonObject }
    /**
     * Holds the certificateIds verified since start, shared across every coupon, so two coupons
     * with the same id would share state. It is kept in memory only and is empty after a restart.
     */
    private val verified = mutableSetOf<String>()
    /**
     * Read once here, so changing the property later has no effect on this server.
     */
    private val salt = System.getProperty("nova-sdk.salt").orEmpty()
    /**
     * HttpServer.create binds the socket immediately, so url works even before start(). A backlog
     * of 0 means the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        // The context matches any path under the prefix. The last path segment then selects the
        // handler.
        server.createContext("/api/auth-provider-coupon/") { exchange -> answer(exchange) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val envelope = JsonObject()
        try {
            // The body is kept as raw text because the signature covers exactly these characters;
            // parsing first and re-serialising could change them.
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            checkSign(body, exchange.requestHeaders.getFirst("nonce"), exchange.requestHeaders.getFirst("timestamp"),
                exchange.requestHeaders.getFirst("sign"))
            val request = JsonParser.parseString(body).asJsonObject
            // Serialises the handlers, so the check-then-add on verified in verifyCoupon cannot
            // interleave between two requests.
            val data = synchronized(this) {
                // For example, ".../auth-provider-coupon/verify-coupon" gives "verify-coupon",
                // which dispatches to verifyCoupon.
                when (exchange.requestURI.path.substringAfterLast('/')) {
                    "scan-coupon" -> scanCoupon(request)
                    "input-coupon" -> inputCoupon(request)
                    "verify-coupon" -> verifyCoupon(request)
                    "query-coupon-info" -> queryCouponInfo(request)
                    else -> throw BusinessError("40400", "未知的接口")
                }
            }
            envelope.addProperty("success", true)
            envelope.addProperty("code", "200")
            envelope.addProperty("message", "成功")
            envelope.add("data", data)
        } catch (e: BusinessError) {
            envelope.addProperty("success", false)
            envelope.addProperty("code", e.code)
            envelope.addProperty("message", e.message)
        } catch (e: RuntimeException) {
            envelope.addProperty("success", false)
            envelope.addProperty("code", "40000")
            envelope.addProperty("message", "请求数据错误")
        }
        // The HTTP status is always 200. Clients must read success and code from the envelope.
        val bytes = gson.toJson(envelope).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /**
     * TreeMap sorts the keys, so Gson always serialises them in the order content, nonce, salt,
     * timestamp. The MD5 of that JSON, as lower-case hex, must equal the sign header exactly,
     * including letter case.
     */
    private fun checkSign(body: String, nonce: String?, timestamp: String?, sign: String?) {
        // A missing header fails with the same code as a wrong signature.
        if (nonce == null || timestamp == null || sign == null) throw BusinessError("40100", "签名校验失败")
        val source = TreeMap<String, String>()
        source["content"] = body
        source["nonce"] = nonce
        source["salt"] = salt
        source["timestamp"] = timestamp
        // Byte values are formatted as unsigned two-digit hex, so for example the byte -1 gives
        // "ff" and the byte 10 gives "0a".
        val expected = MessageDigest.getInstance("MD5").digest(gson.toJson(source).toByteArray())
            .joinToString("") { "%02x".format(it) }
        if (expected != sign) throw BusinessError("40100", "签名校验失败")
    }

    /**
     * A missing field and a JSON null both give null. Numbers come back as their string form.
     */
    private fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun certificates(coupon: JsonObject): List<JsonObject> = coupon.getAsJsonArray("certificates").map { it.asJsonObject }

    /**
     * Keeps only the certificates whose id is not yet in verified.
     */
    private fun unverified(coupon: JsonObject) = certificates(coupon).filter { it.text("certificateId") !in verified }

    private fun scanCoupon(request: JsonObject): JsonElement {
        val outOrderNo = request.text("outOrderNo").orEmpty()
        val encryptedData = request.text("encryptedData").orEmpty()
        // Requires a non-empty outOrderNo that matches. For ALIPAY coupons encryptedData is not
        // compared; for other channels it must also match.
        val coupon = coupons.firstOrNull {
            outOrderNo.isNotEmpty() && it.text("outOrderNo") == outOrderNo &&
                (it.text("channelType") == "ALIPAY" || it.text("encryptedData") == encryptedData)
        } ?: throw BusinessError("40401", "券码不存在")
        return scanAnswer(coupon)
    }

    private fun inputCoupon(request: JsonObject): JsonElement {
        val code = request.text("code").orEmpty()
        // The code comparison ignores case, so "ab12" finds a coupon stored as "AB12".
        val coupon = coupons.firstOrNull { code.isNotEmpty() && it.text("code").equals(code, ignoreCase = true) }
            ?: throw BusinessError("40401", "券码不存在")
        return scanAnswer(coupon)
    }

    /**
     * Once every certificate is verified, scanning fails with 40901. Otherwise verifyNumber is the
     * number left, for example 3 certificates with 1 verified gives 2.
     */
    private fun scanAnswer(coupon: JsonObject): JsonElement {
        val left = unverified(coupon)
        if (left.isEmpty()) throw BusinessError("40901", "券码已核销")
        // Copied so that adding verifyNumber does not write into the shared coupon data that later
        // answers read.
        val goods = coupon.getAsJsonObject("goods").deepCopy().apply { addProperty("verifyNumber", left.size) }
        val couponPart = JsonObject().apply {
            add("verifyToken", coupon.get("verifyToken"))
            add("orderId", coupon.get("orderId"))
            add("expireTime", coupon.get("expireTime"))
            add("couponType", coupon.get("couponType"))
            add("certificates", JsonArray().apply { left.forEach { add(it) } })
        }
        return JsonObject().apply {
            add("storeInfo", JsonObject().apply { add("storeName", coupon.get("storeName")) })
            add("goods", goods)
            add("coupon", couponPart)
            add("channelType", coupon.get("channelType"))
            add("orgProductType", coupon.get("orgProductType"))
            add("extraInfo", coupon.get("extraInfo"))
        }
    }

    /**
     * The coupon must match on both verifyToken and orderId.
     */
    private fun verifyCoupon(request: JsonObject): JsonElement {
        val coupon = coupons.firstOrNull {
            it.text("verifyToken") == request.text("verifyToken") && it.text("orderId") == request.text("orderId")
        } ?: throw BusinessError("40401", "券码不存在")
        // A missing certificates array gives an empty list, which is rejected just below.
        val ids = request.getAsJsonArray("certificates")?.map { it.asJsonObject.text("certificateId") }.orEmpty()
        if (ids.isEmpty()) throw BusinessError("40002", "请选择要核销的券")
        val left = unverified(coupon).map { it.text("certificateId") }
        // All-or-nothing: every id must be an unverified certificate of this coupon and appear
        // only once. For example, with left [a, b], the request [a, a] passes containsAll but its
        // set size is 1 instead of 2, so it fails and nothing is marked.
        if (!left.containsAll(ids) || ids.toSet().size != ids.size) throw BusinessError("40901", "券码已核销")
        // Ids are marked only after every check has passed.
        ids.forEach { verified.add(it!!) }
        return JsonObject().apply { addProperty("verifyNumber", ids.size) }
    }

    private fun queryCouponInfo(request: JsonObject): JsonElement {
        // Matches on orderId together with any certificate's itemOrderId. Verified certificates
        // still count, so the validity dates stay readable after verifying.
        val coupon = coupons.firstOrNull { coupon ->
            coupon.text("orderId") == request.text("orderId") &&
                certificates(coupon).any { it.text("itemOrderId") == request.text("itemOrderId") }
        } ?: throw BusinessError("40401", "券码不存在")
        return JsonObject().apply {
            add("validStartTime", coupon.get("validStartTime"))
            add("validEndTime", coupon.get("validEndTime"))
        }
    }
}

/**
 * Starts the stand-in on the port in the "nova.api.port" system property (0 or none picks a free one).
 */
fun main() {
    // A value that is not a number throws NumberFormatException before the server starts.
    val server = NovaApiStubServer(System.getProperty("nova.api.port", "0").toInt()).start()
    println("Nova API stand-in listening on ${server.url}")
}
