/*
 * Serializable message carrying a CqStatusDto, with type defaulting to "cqState".
 */
package com.garnofen.ft710android.Network

import kotlinx.serialization.Serializable

@Serializable
data class CqStateDto(
    val type: String = "cqState",
    val cq: CqStatusDto = CqStatusDto(),
)
