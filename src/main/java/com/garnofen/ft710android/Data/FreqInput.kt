package com.garnofen.ft710android.Data

import kotlin.math.roundToLong

object FreqInput {
    /** MHz text to Hz; null when it is no positive number. */
    fun parse(text: String): Long? = text.trim().toDoubleOrNull()?.takeIf { it > 0 }?.let { (it * 1_000_000).roundToLong() }
}

object ScreenFit {
    fun isCompact(screenHeightDp: Int) = screenHeightDp < 640
}
