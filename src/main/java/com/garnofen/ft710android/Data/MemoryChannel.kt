package com.garnofen.ft710android.Data

import kotlinx.serialization.Serializable

/** A local memory channel; label holds the mode. */
@Serializable
data class MemoryChannel(val freq: Long, val label: String)
