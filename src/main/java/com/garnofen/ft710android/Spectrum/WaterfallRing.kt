package com.garnofen.ft710android.Spectrum

object WaterfallRing {
  /**
   * How many rows of [rows] are new relative to [prev] (the previous snapshot).
   * Counts the trailing run of rows at the end of [rows] that are not in [prev];
   * rows are compared by reference.
   */
  fun newRowCount(prev: List<IntArray>?, rows: List<IntArray>): Int {
    if (prev.isNullOrEmpty()) return rows.size
    var i = rows.size - 1
    // Kotlin's `in` uses IntArray equality, which is identity, so only the same array instances
    // count as already seen. If the last row is in prev, the result is 0.
    while (i >= 0 && rows[i] !in prev) i--
    return rows.size - 1 - i
  }

  /** Oldest ring slot: `head` once filled, `(head − filled) mod capacity` before. */
  fun firstRingIndex(head: Int, filled: Int, capacity: Int): Int {
    require(capacity > 0) { "capacity must be > 0" }
    // Kotlin's % keeps the dividend's sign, so capacity is added to lift a negative value.
    // Example: head 2, filled 5, capacity 10 gives -3 + 10 = 7.
    val start = if (filled >= capacity) head else ((head - filled) % capacity + capacity)
    return start % capacity
  }

  /** A chronological span as at most two contiguous segments:
   *  (rows-to-end-of-ring from FIRST, rows-wrapped-to-0). */
  fun segments(first: Int, filled: Int, capacity: Int): Pair<Int, Int> {
    // Example: first 7, filled 5, capacity 10 gives 3 rows up to the end and 2 wrapped to slot 0.
    val tail = minOf(filled, capacity - first)
    return tail to (filled - tail)
  }
}
