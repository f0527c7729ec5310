/*
 * Pairs a recording status with a type tag that defaults to recordingState.
 */
package com.garnofen.ft710android.Network

import kotlinx.serialization.Serializable

@Serializable
data class RecordingStateDto(
    val type: String = "recordingState",
    val recording: RecordingStatusDto = RecordingStatusDto(),
)
