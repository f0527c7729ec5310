package com.garnofen.ft710android.Audio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import io.github.jaredmdobson.concentus.OpusDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Decodes the station's Opus RX frames (48 kHz mono, 20 ms) and plays them, scaled by [afVol] percent. */
class RxAudioPlayer {
    @Volatile var afVol = 100
    private val decoder = OpusDecoder(48000, 1)
    private val pcm = ShortArray(960)
    private val bytes = ByteBuffer.allocate(1920).order(ByteOrder.nativeOrder())
    private val track by lazy {
        AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
            AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) * 4,
            AudioTrack.MODE_STREAM).also { it.play() }
    }

    @Synchronized
    fun play(frame: ByteArray) {
        val n = decoder.decode(frame, 0, frame.size, pcm, 0, 960, false)
        for (i in 0 until n) pcm[i] = (pcm[i] * afVol / 100).coerceIn(-32768, 32767).toShort()
        bytes.asShortBuffer().put(pcm, 0, n)
        track.write(bytes.array(), 0, 2 * n)
    }
}
