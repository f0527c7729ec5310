// Stand-in for the station server (which commands a real radio), used by tests and the start command.
package com.garnofen.ft710android

import com.garnofen.ft710android.Network.*
import io.github.jaredmdobson.concentus.*
import kotlinx.serialization.json.*
import mockwebserver3.*
import okhttp3.*
import okhttp3.tls.*
import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.toByteString
import java.io.*
import java.net.InetAddress
import java.nio.*
import java.time.Instant
import java.util.*
import java.util.concurrent.*
import kotlin.math.*

class StationServer(val user: String, val password: String) : Closeable {
    class Rec(val name: String, val freqHz: Long, var recording: Boolean = false) {
        val startedAt = "${Instant.now()}"
        val pcm = ByteArrayOutputStream()
        fun row() = pcm.size().let { RecordingRow(name, freqHz, startedAt, it / 96000.0, it.toLong(), recording) }
    }

    @Volatile var freq = 14074000L
    @Volatile var mode = "USB"
    @Volatile var band = "20m"
    @Volatile var ptt = false
    @Volatile var cq = false
    @Volatile var micGain: Int? = null
    val texts = CopyOnWriteArrayList<String>()
    val txFrames = CopyOnWriteArrayList<ByteArray>()
    val recordings = CopyOnWriteArrayList<Rec>()
    val certificate = HeldCertificate.Builder()
        .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build()

    private val json = Json { encodeDefaults = true }
    private val bands = listOf(BandDto("80m", 3500000, 3800000), BandDto("40m", 7000000, 7200000),
        BandDto("20m", 14000000, 14350000), BandDto("15m", 21000000, 21450000))
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    private val clients = CopyOnWriteArrayList<WebSocket>()
    private val server = MockWebServer()
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }
    private val enc = OpusEncoder(48000, 1, OpusApplication.OPUS_APPLICATION_AUDIO)
    @Volatile private var active: Rec? = null
    private var recN = 0
    private var n = 0

    fun start(): String {
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory())
        server.dispatcher = object : mockwebserver3.Dispatcher() {
            override fun dispatch(request: RecordedRequest) = route(request).build()
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        timer.scheduleAtFixedRate({ runCatching { tick() } }, 100, 100, TimeUnit.MILLISECONDS)
        return "https://127.0.0.1:${server.port}"
    }

    override fun close() {
        clients.forEach { it.close(1001, null) }
        timer.shutdownNow()
        server.close()
    }

    private fun res(code: Int = 200, body: Any = "") = MockResponse.Builder().code(code).body("$body")

    private fun route(r: RecordedRequest): MockResponse.Builder {
        val p = r.url.pathSegments
        if (r.url.encodedPath == "/api/login") {
            val o = runCatching { Json.parseToJsonElement(r.body!!.utf8()).jsonObject }.getOrNull()
            return if (o?.s("user") != user || o.s("password") != password) res(401)
            else res(body = """{"token":"${UUID.randomUUID().also { tokens += "$it" }}"}""")
        }
        val ws = r.url.encodedPath == "/ws"
        if ((if (ws) r.url.queryParameter("token") else r.headers["Authorization"]?.removePrefix("Bearer ")) ?: "" !in tokens) return res(401)
        if (ws) return MockResponse.Builder().webSocketUpgrade(listener)
        if (p.take(2) != listOf("api", "recordings")) return res(404)
        if (p.size == 2) return recordings.map { it.row() }
            .let { res(body = """{"count":${it.size},"total_bytes":${it.sumOf { r -> r.bytes }},"items":${json.encodeToString(it)}}""") }
        val rec = recordings.find { it.name == p[2] }
        return when {
            p.getOrNull(3) == "cancel" -> { (rec ?: active)?.let(::drop); res() }
            rec == null -> res(404)
            r.method == "DELETE" -> { drop(rec); res() }
            else -> rec.pcm.toByteArray().let { d ->
                MockResponse.Builder().body(Buffer().write(ByteBuffer.allocate(44 + d.size).order(ByteOrder.LITTLE_ENDIAN).apply {
                    put("RIFF".toByteArray()); putInt(36 + d.size); put("WAVEfmt ".toByteArray()); putInt(16)
                    putInt(0x10001); putInt(48000); putInt(96000); putInt(0x100002); put("data".toByteArray()); putInt(d.size); put(d)
                }.array()))
            }
        }
    }

    @Synchronized private fun drop(r: Rec) {
        r.recording = false
        recordings -= r
        if (active == r) { active = null; all(recState()) }
    }

    private fun JsonObject.s(k: String) = (get(k) as? JsonPrimitive)?.content
    private fun all(s: String) = clients.forEach { it.send(s) }
    private fun all(b: ByteString) = clients.forEach { it.send(b) }
    private fun cqState() = json.encodeToString(CqStateDto(cq = CqStatusDto(cq)))
    private fun recState() = json.encodeToString(RecordingStateDto(recording = active?.row()
        ?.let { RecordingStatusDto(true, it.duration, it.bytes) } ?: RecordingStatusDto()))
    private fun state() = """{"type":"state","freq":$freq,"mode":${JsonPrimitive(mode)},"band":${JsonPrimitive(band)},""" +
        """"smeter":120,"s_unit":"S9","dbm":-73,"tx":$ptt,"radio":true,"modes":["LSB","USB","CW","FM","AM","DATA-U"],"bands":${json.encodeToString(bands)}}"""

    @Synchronized private fun tick() {
        if (clients.isEmpty()) return
        val peak = (freq / 1000 % 256).toInt() + 1
        all(ByteArray(257) { (if (it == 0) 2 else if (it == peak) 200 else 20 + (it - 1) * 7 % 30).toByte() }.toByteString())
        val pcm = ShortArray(960) { (8000 * sin(PI * (n + it) / 40)).roundToInt().toShort() }
        n = (n + 960) % 48000
        val out = ByteArray(1500).also { it[0] = 1 }
        all(out.toByteString(0, 1 + enc.encode(pcm, 0, 960, out, 1, 1499)))
        if (ptt) all("""{"type":"atr","swr":1.3,"power":50}""")
        active?.let { r ->
            pcm.forEach { r.pcm.write(it.toInt()); r.pcm.write(it.toInt() shr 8) }
            all(recState())
        }
    }

    @Synchronized private fun handle(ws: WebSocket, t: String) {
        val o = Json.parseToJsonElement(t).jsonObject
        if (o.s("type") == "ping") ws.send(json.encodeToString(PongDto()))
        if (o.s("type") != "set") return
        val v = o["value"]!!.jsonPrimitive
        when (o.s("key")) {
            "freq" -> { freq = v.long; bands.find { freq in it.start..it.end }?.let { band = it.name } }
            "mode" -> mode = v.content
            "band" -> bands.find { it.name == v.content }?.let { band = it.name; freq = it.start }
            "ptt" -> ptt = v.boolean
            "micGain" -> micGain = v.int
            "cq" -> { cq = v.boolean; all(cqState()) }
            "record" -> {
                active?.recording = false
                active = if (v.boolean) Rec("rec${++recN}.wav", freq, true).also { recordings += it } else null
                all(recState())
            }
        }
        all(state())
    }

    private val listener = object : WebSocketListener() {
        override fun onOpen(ws: WebSocket, r: Response) = synchronized(this@StationServer) {
            listOf(state(), """{"type":"audioRx","on":true}""", cqState(), recState()).forEach(ws::send)
            if (clients.isNotEmpty()) ws.send("""{"type":"listenOnly"}""")
            clients += ws
        }
        override fun onMessage(ws: WebSocket, text: String) { texts += text; runCatching { handle(ws, text) } }
        override fun onMessage(ws: WebSocket, bytes: ByteString) { txFrames += bytes.toByteArray() }
        override fun onClosing(ws: WebSocket, code: Int, reason: String) { clients -= ws; ws.close(1000, null) }
        override fun onFailure(ws: WebSocket, t: Throwable, r: Response?) { clients -= ws }
    }
}
