package com.garnofen.ft710android.Spectrum

/**
 * Turns spectrum rows (one byte a bin) into IntArrays mapped from [floor]..[ceil] to 0..255, plain or
 * ("avg") averaged with the previous row, and keeps the last rows, newest last, as a new list each time.
 */
class SpectrumProcessor(private val keep: Int = 16) {
    @Volatile var floor = 0
    @Volatile var ceil = 255
    @Volatile var profile = "plain"
    private var rows: List<IntArray> = emptyList()

    fun process(frame: ByteArray): List<IntArray> {
        val span = (ceil - floor).coerceAtLeast(1)
        val prev = rows.lastOrNull()
        val row = IntArray(frame.size) { i ->
            val v = (((frame[i].toInt() and 0xFF) - floor) * 255 / span).coerceIn(0, 255)
            if (profile == "avg" && prev != null && i < prev.size) (v + prev[i]) / 2 else v
        }
        rows = (rows + row).takeLast(keep)
        return rows
    }
}
