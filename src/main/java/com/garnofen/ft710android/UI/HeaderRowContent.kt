/*
 * Lays out the main screen's header as one row whose height comes from the screen metrics. The
 * frequency bezel takes all the width left after a 6 dp gap and the meter's fixed width, and the
 * S-meter arc follows it. Tapping the bezel only sets the shared showFreqInput flag to true, and
 * whatever reads that flag decides what happens next. The frequency and meter values are read from
 * the radio state when the row is composed.
 */
package com.garnofen.ft710android.UI

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlin.math.min

import com.garnofen.ft710android.Data.RadioState

/**
 * Header row of the main screen: the frequency display bezel (tap to enter a frequency)
 * followed by the S-meter arc.
 */
internal class HeaderRowContent(
    private val metrics: ScreenMetrics,
    private val state: RadioState,
    private val showFreqInput: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val headerHeight = metrics.headerHeight
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(headerHeight)
                .testTag("secHeader")
        ) {
            // Weight 1 makes the bezel absorb any width change, so a wider metrics.meterWidth
            // shrinks the frequency text.
            DisplayBezel(
                Modifier
                    .weight(1.0f)
                    .fillMaxHeight()
                    .clickable { showFreqInput.value = true }
                    .testTag("freqBezel"),
                Alignment.Center
            ) {
                // maxWidth and maxHeight here are the bezel's own size. For example, 300 by 80 dp
                // gives min(292/6.3 ≈ 46.3, 76/1.32 ≈ 57.6) = 46.3. A very narrow bezel is still
                // held at 16.
                BoxWithConstraints(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // Scale the frequency text to the space available, within fixed bounds.
                    val fontSize = min(
                        (maxWidth.value - 8.0f) / 6.3f,
                        (maxHeight.value - 4.0f) / 1.32f
                    ).coerceIn(16.0f, 62.0f)
                    FreqText(state.activeFrequency, fontSize)
                }
            }
            Spacer(Modifier.width(6.dp))
            // The meter shares the header height and is centred vertically beside the bezel.
            SmeterArc(
                state.sMeter,
                state.sUnit,
                state.sMeterDbm,
                Modifier
                    .width(metrics.meterWidth)
                    .height(headerHeight)
                    .align(Alignment.CenterVertically)
            )
        }
    }
}
