/*
 * Builds the full-screen recording panel: a header with refresh and close actions, a count and
 * size summary, the live recording status, a playback block and a lazy list of recordings.
 * RecordingPanelContent only wraps RecordingPanelBody in a background Surface and forwards every
 * state unchanged. The playing, playbackPos, playbackDur, busy and pendingDelete states belong to
 * the caller and are passed to every RecordingItem, so any change to them redraws this panel as
 * well. Pause, resume and seek act directly on the MediaPlayer, while refresh goes through the
 * view model.
 */
package com.garnofen.ft710android.UI

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import androidx.compose.material3.Surface

import com.garnofen.ft710android.Network.RecordingRow
import com.garnofen.ft710android.Network.RecordingStatusDto
import com.garnofen.ft710android.ViewModel.MainViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * Read-only State fields are shown as they are, and the MutableState fields are the ones the panel
 * and its rows write to.
 */
class RecordingPanelContent(
    private val rows: State<List<RecordingRow>>,
    private val player: MediaPlayer,
    private val scope: CoroutineScope,
    private val vm: MainViewModel,
    private val context: Context,
    private val onClose: () -> Unit,
    private val count: State<Int>,
    private val totalBytes: State<Long>,
    private val rec: State<RecordingStatusDto?>,
    private val playing: MutableState<String?>,
    private val playbackPos: MutableState<Int>,
    private val playbackDur: MutableState<Int>,
    private val busy: MutableState<Boolean>,
    private val pendingDelete: MutableState<RecordingRow?>,
) {
    @Composable
    operator fun invoke() {
        // The Surface gives the panel an opaque theme background, so it fully covers whatever it
        // is drawn over.
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            RecordingPanelBody(rows = rows, player = player, scope = scope,
                vm = vm, context = context, onClose = onClose,
                count = count, totalBytes = totalBytes, rec = rec,
                playing = playing, playbackPos = playbackPos, playbackDur = playbackDur,
                busy = busy, pendingDelete = pendingDelete)
        }
    }
}

// Recording panel: shows the recording list, the in-progress recording status
// (or a hint about the REC key), and a play controls block that only appears
// while a playback session is active.
@Composable
fun RecordingPanelBody(
    rows: State<List<RecordingRow>>,
    player: MediaPlayer,
    scope: CoroutineScope,
    vm: MainViewModel,
    context: Context,
    onClose: () -> Unit,
    count: State<Int>,
    totalBytes: State<Long>,
    rec: State<RecordingStatusDto?>,
    playing: MutableState<String?>,
    playbackPos: MutableState<Int>,
    playbackDur: MutableState<Int>,
    busy: MutableState<Boolean>,
    pendingDelete: MutableState<RecordingRow?>,
) {
    // This shadows the parameter with a non-null status. A missing status falls back to a
    // default-constructed RecordingStatusDto, so the checks below never deal with null.
    @Suppress("NAME_SHADOWING")
    val rec = rememberUpdatedState(rec.value ?: RecordingStatusDto())
    Column(
        Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text("录音", style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.weight(1f))
            TextButton(onClick = { vm.refreshRecordings() }) { Text("刷新") }
            TextButton(onClick = onClose) { Text("关闭") }
        }
        HorizontalDivider()

        // Count and total size come from separate states supplied by the caller, not from rows, so
        // they can differ from the list until both update.
        Text(
            "${count.value} 条 · 共 ${fmtBytes(totalBytes.value)}",
            color = Color(0xFF6B7280),
            fontSize = 11.sp,
            modifier = Modifier.padding(vertical = 4.dp),
        )

        Row(
            Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Both branches in this row test the same flag. The REC hint appears only when the
            // idle text is shown.
            if (rec.value.recording) {
                Text(
                    "● 录制中 ${fmtSeconds(rec.value.duration)} · ${fmtBytes(rec.value.bytes)}",
                    color = Color(0xFFE53935),
                    fontSize = 13.sp,
                )
            } else {
                Text("未在录音", fontSize = 13.sp)
            }
            Spacer(Modifier.weight(1f))
            if (!rec.value.recording) {
                Text(
                    "主屏底栏 REC 键开关录音",
                    color = Color(0xFF6B7280),
                    fontSize = 11.sp,
                )
            }
        }

        // A non-null playing value marks an active playback session, and the controls exist only
        // while it is set.
        if (playing.value != null) {
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Position and duration are held in milliseconds and divided by 1000.0 to give
                    // seconds, so 65000 ms is formatted as 65.0 seconds.
                    Text(
                        "▶ ${fmtSeconds(playbackPos.value / 1000.0)} / ${fmtSeconds(playbackDur.value / 1000.0)}",
                        fontSize = 12.sp,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        playing.value ?: "",
                        fontSize = 11.sp,
                        modifier = Modifier.weight(1f),
                    )
                    // Pause and resume act directly on the player. Each click reads isPlaying
                    // again; the click count only makes the label read it again.
                    val clicks = remember { mutableStateOf(0) }
                    TextButton(onClick = {
                        if (player.isPlaying) player.pause() else player.start()
                        clicks.value++
                    }) {
                        if (clicks.value >= 0) PlaybackToggleLabel(player)(this)
                    }
                    // Stop goes through stopPlayback together with the playing state, unlike pause
                    // and resume, which touch only the player.
                    TextButton(onClick = { stopPlayback(player, playing) }) { Text("停止") }
                }
                // The range is clamped to at least 1 so that the slider never gets an empty range.
                // A duration of 0 gives a range of 0..1.
                val sliderRange = playbackDur.value.toFloat().coerceAtLeast(1f)
                // The draft holds the thumb position during a drag so that incoming playbackPos
                // updates don't pull it back. Null means the slider follows playback.
                val sliderDraft = remember { mutableStateOf<Float?>(null) }
                // The value is clamped into the range. With a position of 5000 and a duration of
                // 4000, the thumb sits at 4000.
                val sliderValue = (sliderDraft.value ?: playbackPos.value.toFloat())
                    .coerceIn(0f, sliderRange)
                Slider(
                    value = sliderValue,
                    onValueChange = { sliderDraft.value = it },
                    onValueChangeFinished = {
                        sliderDraft.value?.let { player.seekTo(it.toInt()) }
                        sliderDraft.value = null
                    },
                    valueRange = 0f..sliderRange,
                )
            }
        }

        // Busy is shared with the rows, so an operation started from any row shows this indicator.
        if (busy.value) {
            Text("处理中…", color = Color(0xFFE67E22), fontSize = 12.sp)
        }

        // The weight lets the list take whatever height is left below the header, status and
        // playback blocks.
        LazyColumn(modifier = Modifier.weight(1f)) {
            // Items are keyed by name so that rows keep their identity when a refresh reorders the
            // list. Names must be unique, because LazyColumn rejects duplicate keys.
            items(rows.value.size, key = { rows.value[it].name }) { idx ->
                RecordingItem(
                    rows = rows.value,
                    idx = idx,
                    player = player,
                    scope = scope,
                    vm = vm,
                    context = context,
                    pendingDelete = pendingDelete,
                    playing = playing,
                    busy = busy,
                    playbackPos = playbackPos,
                )
            }
        }
    }
}
