package com.garnofen.ft710android.Network

import kotlinx.serialization.Serializable

@Serializable
data class BandDto(val name: String = "", val start: Long = 0L, val end: Long = 0L)

@Serializable
data class CqStatusDto(val active: Boolean = false)

@Serializable
data class RecordingStatusDto(val recording: Boolean = false, val duration: Double = 0.0, val bytes: Long = 0L)
