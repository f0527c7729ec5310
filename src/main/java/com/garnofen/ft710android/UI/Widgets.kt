/*
 * Small display helpers: composables that draw the frequency readout and an arc S-meter in the
 * theme colors, and plain formatters for byte sizes, durations and timestamps. Formatting uses
 * Locale.US so separators and digits do not vary with the device locale.
 */
package com.garnofen.ft710android.UI

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.sp
import java.util.Locale

/** The frequency in Hz as "14.074.000". */
@Composable
fun FreqText(freq: Long, fontSize: Float) {
    // %,d groups thousands with commas under Locale.US, then every comma becomes a dot: 7074000
    // gives 7,074,000 and then 7.074.000.
    Text(String.format(Locale.US, "%,d", freq).replace(',', '.'), fontSize = fontSize.sp, fontFamily = monoFont,
        color = MrrcColors.accent, maxLines = 1)
}

/** S-meter: an arc filled by [sMeter] (0..255), with the S unit and dBm under it. */
@Composable
fun SmeterArc(sMeter: Int, sUnit: String, sMeterDbm: Int, modifier: Modifier) {
    Box(modifier, contentAlignment = Alignment.BottomCenter) {
        Canvas(Modifier.fillMaxSize()) {
            // The arc is a half circle, so its diameter may reach twice the height; d is the
            // smaller of width and twice the height, times 0.85. Example: 300×100 gives min(300,
            // 200)×0.85 = 170.
            val d = minOf(size.width, size.height * 2) * 0.85f
            val tl = Offset((size.width - d) / 2, size.height * 0.12f)
            // The stroke is a twelfth of the diameter thick.
            val stroke = Stroke(d / 12)
            drawArc(MrrcColors.border, 180f, 180f, false, tl, Size(d, d), style = stroke)
            // The track is a full half arc from 180° sweeping 180° over the top; the fill sweeps
            // in proportion, e.g. sMeter 128 gives 180×128/255 ≈ 90°, and values outside 0..255
            // are clamped. Above 200 the fill uses the danger color.
            drawArc(if (sMeter > 200) MrrcColors.danger else MrrcColors.accent, 180f,
                180f * sMeter.coerceIn(0, 255) / 255, false, tl, Size(d, d), style = stroke)
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(sUnit, color = MrrcColors.textPrimary, fontSize = 16.sp, fontFamily = monoFont)
            Text("$sMeterDbm dBm", color = MrrcColors.textMuted, fontSize = 11.sp)
        }
    }
}

fun fmtBytes(bytes: Long): String = when {
    // 1 shl 20 is 1048576 and 1 shl 10 is 1024; e.g. 1536 gives 1.5 KB, and anything below 1024,
    // including negatives, prints as whole bytes.
    bytes >= 1 shl 20 -> String.format(Locale.US, "%.1f MB", bytes / 1048576.0)
    bytes >= 1 shl 10 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
    else -> "$bytes B"
}

/**
 * Fractions are truncated, so 125.9 gives 2:05; minutes are not wrapped into hours, so 3725 gives
 * 62:05.
 */
fun fmtSeconds(seconds: Double): String = seconds.toLong().let { String.format(Locale.US, "%d:%02d", it / 60, it % 60) }

/** ISO-8601 "2026-12-12T19:20:00Z" as "12-12 19:20". */
fun fmtStartedAt(startedAt: String): String = startedAt.replace('T', ' ').take(16).drop(5)
