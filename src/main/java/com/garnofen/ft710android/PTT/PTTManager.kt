package com.garnofen.ft710android.PTT

import java.util.Timer
import kotlin.concurrent.timer

/** Push-to-talk: press starts TX and its audio, release ends them; a heartbeat goes out each second while on. */
class PTTManager(
    private val sendSetPtt: (Boolean) -> Unit,
    private val sendTxAudioS: () -> Unit,
    private val sendHeartbeat: () -> Unit,
    private val startTxCapture: () -> Unit,
    private val stopTxCapture: () -> Unit,
    private val getTxStatus: () -> Boolean,
    private val isRadioConnected: () -> Boolean,
    private val onTxStarted: () -> Unit,
) {
    var active = false
        private set
    private var beat: Timer? = null

    fun press() {
        if (active || !isRadioConnected()) return
        active = true
        sendSetPtt(true)
        sendTxAudioS()
        startTxCapture()
        var started = false
        beat = timer("ptt-heartbeat", period = 1000) {
            sendHeartbeat()
            if (!started && getTxStatus()) { started = true; onTxStarted() }
        }
    }

    fun release() {
        if (!active) return
        active = false
        beat?.cancel()
        stopTxCapture()
        sendSetPtt(false)
    }
}
