/*
 * Holds the app's Compose-visible state and links the UI to the station: login and saved
 * credentials, radio state fed by socket events, audio and spectrum frames, memory channels kept
 * in SettingsStore, and the list of server recordings. Connection events arrive through the on…
 * methods, which replace state with new copies so Compose sees each change; UI actions become
 * sendSet calls on ConnectionManager. Launched work runs in the injected scope, and connect sets
 * server and token before recordings calls use them. Background receive is requested only while
 * the stored preference and receive audio are both on.
 */
package com.garnofen.ft710android.ViewModel

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import com.garnofen.ft710android.Audio.RxAudioPlayer
import com.garnofen.ft710android.Audio.TxAudioCapture
import com.garnofen.ft710android.Data.MemoryChannel
import com.garnofen.ft710android.Data.RadioState
import com.garnofen.ft710android.Data.SettingsStore
import com.garnofen.ft710android.Network.AuthApi
import com.garnofen.ft710android.Network.BandDto
import com.garnofen.ft710android.Network.CloudApi
import com.garnofen.ft710android.Network.ConnectionManager
import com.garnofen.ft710android.Network.CqStateDto
import com.garnofen.ft710android.Network.RecordingRow
import com.garnofen.ft710android.Network.RecordingStateDto
import com.garnofen.ft710android.Network.RecordingStatusDto
import com.garnofen.ft710android.Network.RecordingsApi
import com.garnofen.ft710android.PTT.PTTManager
import com.garnofen.ft710android.Spectrum.SpectrumProcessor
import com.garnofen.ft710android.Spectrum.WaterfallRingBuffer
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive

class MainViewModel(
    private val authApi: AuthApi,
    conn: ConnectionManager,
    private val rxPlayer: RxAudioPlayer,
    private val txCapture: TxAudioCapture,
    private val spectrum: SpectrumProcessor,
    private val playbackManager: Any?,
    private val pttMgr: PTTManager,
    private val scope: CoroutineScope,
    private val recordingsApi: RecordingsApi,
    private val cloudApi: CloudApi,
    private val bgRxController: BackgroundRxController,
    val settings: SettingsStore,
) {
    /**
     * Told true only when the background preference and receive audio are both on, false
     * otherwise.
     */
    fun interface BackgroundRxController { fun setActive(active: Boolean) }

    val connectionManager = conn
    /**
     * ignoreUnknownKeys lets a whole message object, type field included, decode into a DTO that
     * lacks some of its keys.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * server and token stay empty until connect; the recordings calls pass them as they stand.
     */
    private var server = ""
    private var token = ""
    private var backgroundRxPref = false
    private var audioRxOn = false
    /**
     * Null until setSavedMicGain is called; from then on the gain is resent on every reconnect.
     */
    private var savedMicGain: Int? = null

    /**
     * Always replaced with a new value rather than changed in place, so every update recomposes
     * readers.
     */
    var state by mutableStateOf(RadioState())
        private set
    var loggedIn by mutableStateOf(false)
        private set
    var lastError by mutableStateOf<String?>(null)
        private set
    var recording by mutableStateOf<RecordingStatusDto?>(null)
        private set
    /**
     * Set only on a pong, as the milliseconds since ConnectionManager's pingAt.
     */
    var rttMs by mutableStateOf<Long?>(null)
        private set
    var spectrumRows by mutableStateOf<List<IntArray>>(emptyList())
        private set
    internal val waterfall = WaterfallRingBuffer()
    /**
     * Plain MutableState holders rather than delegated properties, so callers can pass or read
     * them directly; refreshRecordings sets all three together.
     */
    val recordings = mutableStateOf<List<RecordingRow>>(emptyList())
    val recordingsCount = mutableStateOf(0)
    val recordingsBytes = mutableStateOf(0L)

    /**
     * A stored non-empty token reconnects at startup without the login form, using the stored
     * server.
     */
    init {
        scope.launch {
            val t = settings.token.first()
            if (t.isNotEmpty()) connect(settings.server.first(), t)
        }
    }

    private fun connect(server: String, token: String) {
        // The fields are set before connectionManager.connect, so recordings calls made right
        // after it use the new server and token.
        this.server = server; this.token = token
        loggedIn = true
        connectionManager.connect(server, token)
    }

    /**
     * Credentials are stored before connecting, so a later start reconnects through init; an
     * exception from login or the store is shown and leaves loggedIn unchanged.
     */
    fun login(server: String, user: String, password: String) {
        scope.launch {
            try {
                val t = authApi.login(server, user, password)
                settings.putCredentials(server, t)
                lastError = null
                connect(server, t)
            } catch (e: Exception) {
                showError("登录失败: ${e.message}")
            }
        }
    }

    /**
     * PTT is released before the socket closes; state goes back to a fresh RadioState and receive
     * audio is marked off, which also switches background receive off. Stored credentials are left
     * as they are here.
     */
    fun logout() {
        if (pttMgr.active) pttMgr.release()
        connectionManager.disconnect()
        loggedIn = false
        state = RadioState()
        onAudioRxChange(false)
    }

    // ── Station messages ──────────────────────────────────────────────────
    fun onWsEvent(o: JsonObject) {
        // Messages without a type or of an unknown type are ignored. A state message replaces the
        // radio fields but keeps connected, listenOnly, swr, power and cq, which other events set,
        // so a state update never clears them.
        when (o["type"]?.jsonPrimitive?.content) {
            "state" -> state = json.decodeFromJsonElement(RadioState.serializer(), o).copy(
                connected = state.connected, listenOnly = state.listenOnly, swr = state.swr, power = state.power, cq = state.cq)
            "pong" -> rttMs = System.currentTimeMillis() - connectionManager.pingAt
            "cqState" -> state = state.copy(cq = json.decodeFromJsonElement(CqStateDto.serializer(), o).cq.active)
            "recordingState" -> recording = json.decodeFromJsonElement(RecordingStateDto.serializer(), o).recording
        }
    }

    fun onAtrEvent(o: JsonObject) {
        // A missing or non-numeric swr or power becomes 0.0.
        state = state.copy(swr = o["swr"]?.jsonPrimitive?.doubleOrNull ?: 0.0, power = o["power"]?.jsonPrimitive?.doubleOrNull ?: 0.0)
    }

    fun onAudioRxFrame(frame: ByteArray) = rxPlayer.play(frame)

    /**
     * Each frame replaces spectrumRows with what SpectrumProcessor returns for it.
     */
    fun onSpectrumFrame(row: ByteArray) { spectrumRows = spectrum.process(row) }

    fun onConnectionChange(connected: Boolean) {
        // On every reconnect the remembered gain is sent again, so the station follows the stored
        // setting.
        state = state.copy(connected = connected)
        if (connected) savedMicGain?.let { connectionManager.sendSet("micGain", it) }
    }

    /**
     * The controller is told on every call, even when the combined value has not changed.
     */
    fun onAudioRxChange(on: Boolean) { audioRxOn = on; bgRxController.setActive(backgroundRxPref && audioRxOn) }

    fun onListenOnly() { state = state.copy(listenOnly = true) }

    /**
     * lastError is set inside a coroutine of scope rather than directly on the caller's thread.
     */
    fun showError(msg: String) { scope.launch { lastError = msg } }

    // ── Settings applied from SettingsStore ───────────────────────────────
    fun setAfVol(v: Int) { rxPlayer.afVol = v }
    fun setMicVol(v: Int) { txCapture.micVol = v }
    /**
     * Remembered even while offline; sent now only if connected, otherwise on the next
     * onConnectionChange(true).
     */
    fun setSavedMicGain(v: Int) {
        savedMicGain = v
        if (state.connected) connectionManager.sendSet("micGain", v)
    }
    /**
     * Reapplies the current receive state so the controller sees the new preference at once.
     */
    fun setBackgroundRxPref(on: Boolean) { backgroundRxPref = on; onAudioRxChange(audioRxOn) }

    // ── Radio controls ────────────────────────────────────────────────────
    fun setFrequency(hz: Long) = connectionManager.sendSet("freq", hz)
    fun setBand(band: BandDto) = connectionManager.sendSet("band", band.name)
    fun setMode(mode: String) = connectionManager.sendSet("mode", mode)
    fun togglePtt() = if (pttMgr.active) pttMgr.release() else pttMgr.press()
    /**
     * Asks for the opposite of the current flag; a null status counts as not recording, so the
     * first toggle asks to start.
     */
    fun toggleRecording() = connectionManager.sendSet("record", recording?.recording != true)
    fun toggleCq() = connectionManager.sendSet("cq", !state.cq)

    // ── Memory channels ───────────────────────────────────────────────────
    fun recallMemory(index: Int) {
        scope.launch {
            // An index past the stored list does nothing; the memory's label is sent as the mode,
            // and saveMemory stores state.mode there.
            val m = settings.memories.first().getOrNull(index) ?: return@launch
            setFrequency(m.freq)
            setMode(m.label)
        }
    }
    fun saveMemory(index: Int) = editMemories {
        val m = MemoryChannel(state.activeFrequency, state.mode)
        // An existing slot is overwritten; an index at or past the end appends, so the memory
        // lands at the end of the list. Example: with one stored memory, saving to index 3 stores
        // it at index 1.
        if (index < it.size) it[index] = m else it += m
    }
    /**
     * Removing shifts later memories down by one, so slot 1 becomes slot 0; an index past the end
     * leaves the list as it was but still writes it back.
     */
    fun clearMemory(index: Int) = editMemories { if (index < it.size) it.removeAt(index) }
    private fun editMemories(edit: (MutableList<MemoryChannel>) -> Unit) {
        // Reads the current list, applies edit to a mutable copy and stores the result.
        scope.launch { settings.putMemories(settings.memories.first().toMutableList().also(edit)) }
    }

    // ── Recordings ────────────────────────────────────────────────────────
    fun refreshRecordings() {
        scope.launch {
            try {
                val l = recordingsApi.list(server, token)
                recordings.value = l.items; recordingsCount.value = l.count; recordingsBytes.value = l.totalBytes
            } catch (e: Exception) { showError("录音列表失败: ${e.message}") }
        }
    }

    fun cancelRecording(name: String, onDone: () -> Unit) = recordingAction(onDone) { recordingsApi.cancel(server, token, name) }
    fun deleteRecording(name: String) = recordingAction({}) { recordingsApi.delete(server, token, name) }
    /**
     * onDone and refreshRecordings run whether the action succeeded or failed, so the list is
     * reloaded after every attempt.
     */
    private fun recordingAction(onDone: () -> Unit, action: suspend () -> Unit) {
        scope.launch {
            try { action() } catch (e: Exception) { showError("操作失败: ${e.message}") }
            onDone()
            refreshRecordings()
        }
    }

    /** Downloads a recording into the cache; its path, or null when that fails. */
    suspend fun fetchRecordingAudio(context: Context, name: String): String? = try {
        // The file sits in the cache root under the recording's name; the path is returned once
        // download returns, and any exception gives null.
        File(context.cacheDir, name).also { recordingsApi.download(server, token, name, it) }.path
    } catch (e: Exception) { null }

    /** Downloads a recording into file_paths' folder and shares it through the FileProvider. */
    suspend fun saveRecording(context: Context, name: String) {
        try {
            // The file goes in a recordings folder under cacheDir, which the FileProvider with
            // authority packageName.fileprovider must expose; parentFile is the recordings folder
            // and is created if missing.
            val f = File(context.cacheDir, "recordings/$name").apply { parentFile!!.mkdirs() }
            recordingsApi.download(server, token, name, f)
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", f)
            val send = Intent(Intent.ACTION_SEND).setType("audio/wav").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that may not be an
            // Activity; the read grant lets the chosen app open the URI. Any exception on the way,
            // including from getUriForFile, is shown through showError.
            context.startActivity(Intent.createChooser(send, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) { showError("保存失败: ${e.message}") }
    }
}
