package com.garnofen.ft710android.Network

import java.io.IOException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class AuthApi(private val okHttp: OkHttpClient) {

    /** Logs in at the station and returns its bearer token. */
    suspend fun login(server: String, user: String, password: String): String {
        val body = buildJsonObject { put("user", user); put("password", password) }.toString().toRequestBody()
        return call(okHttp, Request.Builder().url("${server.trimEnd('/')}/api/login").post(body).build()) {
            Json.parseToJsonElement(it.body.string()).jsonObject["token"]!!.jsonPrimitive.content
        }
    }

    companion object {
        /** The station serves HTTPS with a self-signed certificate: trust it and its host name. */
        fun selfSignedOkHttpClient(): OkHttpClient {
            val tm = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
            }
            val ssl = SSLContext.getInstance("TLS").apply { init(null, arrayOf(tm), null) }
            return OkHttpClient.Builder().sslSocketFactory(ssl.socketFactory, tm).hostnameVerifier { _, _ -> true }.build()
        }
    }
}

/** Runs [req] off the main thread; a non-2xx answer throws. */
internal suspend fun <T> call(okHttp: OkHttpClient, req: Request, read: (Response) -> T): T = withContext(Dispatchers.IO) {
    okHttp.newCall(req).execute().use { if (!it.isSuccessful) throw IOException("HTTP ${it.code}") else read(it) }
}
