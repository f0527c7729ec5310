/*
 * Serializable message whose only field, type, defaults to "pong".
 */
package com.garnofen.ft710android.Network

import kotlinx.serialization.Serializable

/**
 * The type key appears in encoded output only if the encoder writes default values.
 */
@Serializable
data class PongDto(
    val type: String = "pong"
)
