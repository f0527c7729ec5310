package com.garnofen.ft710android.Network

import java.io.File
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** The station's recordings: list, download, delete, cancel. */
class RecordingsApi(private val okHttp: OkHttpClient) {
    private val json = Json { ignoreUnknownKeys = true }

    @Serializable
    data class Listing(val count: Int = 0, @SerialName("total_bytes") val totalBytes: Long = 0L, val items: List<RecordingRow> = emptyList())

    suspend fun list(server: String, token: String): Listing =
        req(server, token, "", "GET") { json.decodeFromString(it.body.string()) }

    suspend fun download(server: String, token: String, name: String, to: File) =
        req(server, token, "/$name", "GET") { r -> to.outputStream().use { r.body.byteStream().copyTo(it) } }

    suspend fun delete(server: String, token: String, name: String) = req(server, token, "/$name", "DELETE") {}

    suspend fun cancel(server: String, token: String, name: String) = req(server, token, "/$name/cancel", "POST") {}

    private suspend fun <T> req(server: String, token: String, path: String, method: String, read: (Response) -> T) =
        call(okHttp, Request.Builder().url("${server.trimEnd('/')}/api/recordings$path")
            .header("Authorization", "Bearer $token")
            .method(method, if (method == "POST") ByteArray(0).toRequestBody() else null).build(), read)
}
