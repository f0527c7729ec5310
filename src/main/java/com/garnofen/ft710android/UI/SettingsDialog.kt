/*
 * A settings dialog built from three kinds of rows, each bound to one Flow from SettingsStore and
 * one suspend setter: Level draws a labelled slider for an integer, Flag a switch, and Choice a
 * row of filter chips over a fixed option list. Each row reads its value by collecting the flow as
 * Compose state and writes back by launching the setter in a scope remembered for that row, so a
 * change shows only after the store emits it. Spectrum and waterfall heights are stored as indexes
 * into FFT_HEIGHTS and WF_HEIGHTS, not as dp.
 */
package com.garnofen.ft710android.UI

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garnofen.ft710android.Data.SettingsStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/** Spectrum and waterfall heights (dp), chosen by the stored index. */
val FFT_HEIGHTS = listOf(60, 90, 120)
/**
 * Index 1 here means 150 dp; Choice offers only the indices 0..2, so only those are written.
 */
val WF_HEIGHTS = listOf(100, 150, 200)

@Composable
fun SettingsDialog(settings: SettingsStore, onDismiss: () -> Unit) {
    // Tapping outside and the close button both call onDismiss; each value is saved as it changes,
    // so there is nothing to confirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
        title = { Text("设置") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Maxima are 100 for the audio levels and 255 for the scope floor and ceiling.
                // Each label doubles as the test tag of its slider or switch, which is how the
                // tests find AF, MIC, GAIN and the background switch.
                Level("AF", settings.afVol, 100) { setAfVol(settings, it) }
                Level("MIC", settings.micVol, 100) { setMicVol(settings, it) }
                Level("GAIN", settings.micGain, 100) { setMicGain(settings, it) }
                Level("FLOOR", settings.scopeFloor, 255) { setScopeFloor(settings, it) }
                Level("CEIL", settings.scopeCeil, 255) { setScopeCeil(settings, it) }
                Flag("后台接收", settings.backgroundRx) { setBackgroundRx(settings, it) }
                Flag("屏幕常亮", settings.keepScreenOn) { setKeepScreenOn(settings, it) }
                // String options are shown as their own value; the two height rows instead show
                // the dp from the list while saving the index.
                Choice("谱线", settings.scopeProfile, listOf("plain", "avg"), { it }) { setScopeProfile(settings, it) }
                Choice("配色", settings.scopeTheme, listOf("classic", "gray"), { it }) { setScopeTheme(settings, it) }
                // Example: tapping the chip labelled 120 saves index 2 through saveFftHeight.
                Choice("FFT", settings.fftHeight, FFT_HEIGHTS.indices.toList(), { "${FFT_HEIGHTS[it]}" }) { saveFftHeight(settings, it) }
                Choice("瀑布", settings.wfHeight, WF_HEIGHTS.indices.toList(), { "${WF_HEIGHTS[it]}" }) { saveWfHeight(settings, it) }
            }
        }
    )
}

@Composable
private fun Level(label: String, flow: Flow<Int>, max: Int, set: suspend (Int) -> Unit) {
    // The scope is remembered per row, so a launched write survives recomposition and is cancelled
    // only when the row leaves the composition.
    val scope = rememberCoroutineScope()
    // Until the flow first emits, the null initial value makes the row return early and draw
    // nothing, so the slider never shows a placeholder.
    val v = flow.collectAsState(null).value ?: return
    Text("$label $v")
    // Each drag event launches its own write of the rounded value, e.g. 42.6 is stored as 43; the
    // slider position follows v, the stored value, so it moves as the store echoes the writes.
    Slider(v.toFloat(), { scope.launch { set(it.roundToInt()) } }, Modifier.testTag(label), valueRange = 0f..max.toFloat())
}

@Composable
private fun Flag(label: String, flow: Flow<Boolean>, set: suspend (Boolean) -> Unit) {
    val scope = rememberCoroutineScope()
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        // Unlike Level, the switch starts at false and shows off until the store first emits.
        Switch(flow.collectAsState(false).value, { scope.launch { set(it) } }, Modifier.testTag(label))
    }
}

@Composable
private fun <T> Choice(label: String, flow: Flow<T>, options: List<T>, name: (T) -> String, set: suspend (T) -> Unit) {
    val scope = rememberCoroutineScope()
    // Null until the first emission, during which no chip is selected.
    val cur = flow.collectAsState(null).value
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label)
        // Selection is by equality with the stored value; tapping an already selected chip writes
        // the same option again.
        for (o in options) FilterChip(o == cur, { scope.launch { set(o) } }, { Text(name(o)) })
    }
}
