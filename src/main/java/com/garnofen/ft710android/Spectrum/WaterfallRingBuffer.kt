package com.garnofen.ft710android.Spectrum

import android.graphics.Bitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/// Waterfall ring buffer backed by an android.graphics.Bitmap.
///
/// Each push() draws the fresh rows, one bitmap row each, at the current
/// write head and advances the head by one per row. The ring has
/// [capacity] rows total.
internal class WaterfallRingBuffer(
  val width: Int = 850,
  val capacity: Int = 120
) {
  private val backing: IntArray
  private val bmp: Bitmap
  var head: Int = 0  // next write row, 0..capacity-1
    private set
  var filled: Int = 0  // # rows currently valid (0..capacity)
    private set
  // The previously pushed snapshot; its rows are compared by reference
  // (IntArray equality is identity).
  private var lastRows: List<IntArray>? = null
  // Created once on first use and reused, so callers always get the same
  // ImageBitmap wrapping the bitmap.
  private var cached: ImageBitmap? = null

  init {
    backing = IntArray(width * capacity)
    bmp = Bitmap.createBitmap(width, capacity, Bitmap.Config.ARGB_8888)
  }

  fun image(): ImageBitmap = cached ?: bmp.asImageBitmap().also { cached = it }

  /// Render `rows` into the ring, FRESH ROWS ONLY. The count is derived
  /// against the previously pushed snapshot ([WaterfallRing.newRowCount]):
  /// the new rows are the trailing ones of the list. An identical list is
  /// skipped outright.
  ///
  /// Each sample, clamped to 0..255, is mapped through the palette [lut].
  ///
  /// @return the number of fresh rows drawn (0 = nothing new)
  fun push(rows: List<IntArray>, lut: IntArray): Int {
    val n = WaterfallRing.newRowCount(lastRows, rows)
    // Stored before the early return, so the next push is compared against this list even when
    // nothing was drawn.
    lastRows = rows
    if (n <= 0) return 0
    // If n exceeds capacity, later rows overwrite earlier ones as head wraps, and only the last
    // capacity rows survive.
    val toDraw = rows.subList(rows.size - n, rows.size)
    for (row in toDraw) {
      val rowOff = head * width
      val cols = minOf(width, row.size)
      for (x in 0 until cols) {
        // Clamping keeps the index within 0..255, so lut needs at least 256 entries.
        val v = row[x].coerceIn(0, 255)
        backing[rowOff + x] = lut[v]
      }
      // Clear tail (rows shorter than our width)
      for (x in cols until width) {
        backing[rowOff + x] = lut[0]
      }
      // Upload only the row just written.
      bmp.setPixels(backing, rowOff, width, 0, head, width, 1)
      head = (head + 1) % capacity
      // filled stops growing at capacity. After that, head is also the oldest slot, as
      // firstRingIndex expects.
      if (filled < capacity) filled++
    }
    return n
  }
}
