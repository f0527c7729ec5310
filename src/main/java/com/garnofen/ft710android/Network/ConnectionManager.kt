package com.garnofen.ft710android.Network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

/** The WebSocket to the station: routes each message to its callback on [scope]; RX audio stays on the socket's thread. */
class ConnectionManager(
    private val okHttp: OkHttpClient,
    private val scope: CoroutineScope,
    private val onEvent: (JsonObject) -> Unit,
    private val onAudioRx: (ByteArray) -> Unit,
    private val onSpectrum: (ByteArray) -> Unit,
    private val onCat: (JsonObject) -> Unit,
    private val onAtrEvent: (JsonObject) -> Unit,
    private val onConnected: (Boolean) -> Unit,
    private val onAudioRxState: (Boolean) -> Unit,
    private val onListenOnly: () -> Unit,
) {
    private var ws: WebSocket? = null
    @Volatile var isRadioConnected = false
        private set
    /** When the last heartbeat ping was sent (ms). */
    @Volatile var pingAt = 0L
        private set

    fun connect(server: String, token: String) {
        disconnect()
        val req = Request.Builder().url("${server.trimEnd('/')}/ws?token=$token").build()
        ws = okHttp.newWebSocket(req, object : WebSocketListener() {
            fun live(w: WebSocket, f: () -> Unit) { scope.launch { if (w === ws) f() } }
            override fun onOpen(webSocket: WebSocket, response: Response) = live(webSocket) { onConnected(true) }
            override fun onMessage(webSocket: WebSocket, text: String) {
                val o = Json.parseToJsonElement(text).jsonObject
                val type = o["type"]?.jsonPrimitive?.content
                if (type == "state") isRadioConnected = o["radio"]?.jsonPrimitive?.booleanOrNull ?: false
                live(webSocket) {
                    when (type) {
                        "cat" -> onCat(o)
                        "atr" -> onAtrEvent(o)
                        "audioRx" -> onAudioRxState(o["on"]?.jsonPrimitive?.booleanOrNull ?: false)
                        "listenOnly" -> onListenOnly()
                        else -> onEvent(o)
                    }
                }
            }
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                if (bytes.size < 2) return
                val payload = bytes.substring(1).toByteArray()
                when (bytes[0].toInt()) {
                    1 -> if (webSocket === ws) onAudioRx(payload)
                    2 -> live(webSocket) { onSpectrum(payload) }
                }
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = lost(webSocket)
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = lost(webSocket)
            fun lost(w: WebSocket) = live(w) { isRadioConnected = false; onConnected(false) }
        })
    }

    fun disconnect() {
        ws?.cancel()
        ws = null
        isRadioConnected = false
    }

    fun sendSet(key: String, value: Any) {
        ws?.send(buildJsonObject {
            put("type", "set"); put("key", key)
            put("value", when (value) { is Number -> JsonPrimitive(value); is Boolean -> JsonPrimitive(value); else -> JsonPrimitive("$value") })
        }.toString())
    }

    fun sendHeartbeat() {
        pingAt = System.currentTimeMillis()
        ws?.send("""{"type":"ping"}""")
    }

    fun sendTxAudioText(text: String) { ws?.send(text) }

    fun sendTxAudioBinary(frame: ByteArray) { ws?.send(frame.toByteString()) }
}
