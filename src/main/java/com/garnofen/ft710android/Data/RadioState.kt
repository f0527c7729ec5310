package com.garnofen.ft710android.Data

import com.garnofen.ft710android.Network.BandDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What the station reports; the serial names are the `state` message's keys. */
@Serializable
data class RadioState(
    @SerialName("freq") val activeFrequency: Long = 0L,
    val mode: String = "",
    val band: String = "",
    @SerialName("smeter") val sMeter: Int = 0,
    @SerialName("s_unit") val sUnit: String = "",
    @SerialName("dbm") val sMeterDbm: Int = 0,
    @SerialName("tx") val txStatus: Boolean = false,
    val modes: List<String> = emptyList(),
    val bands: List<BandDto> = emptyList(),
    val connected: Boolean = false,
    val listenOnly: Boolean = false,
    val swr: Double = 0.0,
    val power: Double = 0.0,
    val cq: Boolean = false,
)
