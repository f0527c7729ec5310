/*
 * Gives composables screen-dependent sizes: ProvideScreenMetrics builds a ScreenMetrics from the
 * current configuration, with the compact flag judged from height by ScreenFit, and exposes it to
 * its content through LocalScreenMetrics.
 */
package com.garnofen.ft710android.UI

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

import com.garnofen.ft710android.Data.ScreenFit

/**
 * Readers with no provider above them get this non-compact default.
 */
val LocalScreenMetrics = staticCompositionLocalOf {
    ScreenMetrics(isCompact = false, screenWidthDp = 412, screenHeightDp = 892)
}

@Composable
fun ProvideScreenMetrics(content: @Composable () -> Unit) {
    val config = LocalConfiguration.current
    val metrics = ScreenMetrics(
        isCompact = ScreenFit.isCompact(config.screenHeightDp),
        screenWidthDp = config.screenWidthDp,
        screenHeightDp = config.screenHeightDp
    )
    CompositionLocalProvider(LocalScreenMetrics provides metrics, content = content)
}

/** Sizes of the main screen, smaller on a compact (short) screen. */
class ScreenMetrics(val isCompact: Boolean, val screenWidthDp: Int, val screenHeightDp: Int) {
    val headerHeight = if (isCompact) 72.dp else 96.dp
    val meterWidth = if (isCompact) 110.dp else 140.dp
    val memoryRowsCount = if (isCompact) 1 else 2
    /**
     * Six memory cells are split into rows: two rows of 3 normally, one row of 6 when compact.
     */
    val memoryColumns = 6 / memoryRowsCount
    val memoryInnerGap = 6.dp
    val memoryCellHeight = if (isCompact) 32.dp else 40.dp
    val memoryManageWidth = 36.dp
    val keyHeight = if (isCompact) 36.dp else 44.dp
    /**
     * Returns 12 when compact or the text is over six characters, else 15; for example "14.074"
     * gets 15 on a full-size screen.
     */
    fun memoryFreqFont(text: String) = if (isCompact || text.length > 6) 12 else 15
}
