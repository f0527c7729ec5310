/*
 * Releases the wrapped MediaPlayer when Compose disposes the effect that returned this object.
 */
package com.garnofen.ft710android.UI

import android.media.MediaPlayer

import androidx.compose.runtime.DisposableEffectResult

class PlayerDisposer(private val player: MediaPlayer) : DisposableEffectResult {
    override fun dispose() { player.release() }
}
