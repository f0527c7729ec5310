package com.garnofen.ft710android.UI

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration

import com.garnofen.ft710android.Data.ScreenFit

val LocalScreenMetrics = staticCompositionLocalOf {
    // Fallback used when no ProvideScreenMetrics is above the reader: a fixed non-compact portrait
    // size.
    ScreenMetrics(isCompact = false, screenWidthDp = 412, screenHeightDp = 892)
}

@Composable
fun ProvideScreenMetrics(content: @Composable () -> Unit) {
    val config = LocalConfiguration.current
    // Rebuilt from LocalConfiguration on each recomposition, so rotation or a window resize
    // updates the compact flag and sizes for all readers below.
    val metrics = ScreenMetrics(
        isCompact = ScreenFit.isCompact(config.screenHeightDp),
        screenWidthDp = config.screenWidthDp,
        screenHeightDp = config.screenHeightDp
    )
    CompositionLocalProvider(LocalScreenMetrics provides metrics, content = content)
}
