/*
 * Models one recording entry for kotlinx.serialization; JSON keys freq_hz and started_at map to
 * camelCase properties, and defaults fill in absent keys.
 */
package com.garnofen.ft710android.Network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecordingRow(
    val name: String = "",
    @SerialName("freq_hz") val freqHz: Long = 0L,
    @SerialName("started_at") val startedAt: String = "",
    val duration: Double = 0.0,
    val bytes: Long = 0L,
    val recording: Boolean = false,
)
