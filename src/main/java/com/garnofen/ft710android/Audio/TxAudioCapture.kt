package com.garnofen.ft710android.Audio

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import io.github.jaredmdobson.concentus.OpusApplication
import io.github.jaredmdobson.concentus.OpusEncoder
import kotlin.concurrent.thread

/** Microphone capture for TX: 20 ms frames at 48 kHz mono, scaled by [micVol] percent, Opus-encoded to [onFrame]. */
class TxAudioCapture(private val context: Context, private val onFrame: (ByteArray) -> Unit) {
    var onError: (String) -> Unit = {}
    @Volatile var micVol = 100
    @Volatile private var running = false

    fun start() {
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            onError("没有录音权限，无法发射音频")
            return
        }
        if (running) return
        running = true
        thread(name = "tx-audio") {
            val rec = AudioRecord(MediaRecorder.AudioSource.MIC, 48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                maxOf(AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3840))
            val encoder = OpusEncoder(48000, 1, OpusApplication.OPUS_APPLICATION_VOIP)
            val pcm = ShortArray(960)
            val out = ByteArray(1275)
            rec.startRecording()
            while (running && rec.read(pcm, 0, 960) == 960) {
                for (i in pcm.indices) pcm[i] = (pcm[i] * micVol / 100).coerceIn(-32768, 32767).toShort()
                onFrame(out.copyOf(encoder.encode(pcm, 0, 960, out, 0, out.size)))
            }
            rec.stop()
            rec.release()
        }
    }

    fun stop() { running = false }
}
