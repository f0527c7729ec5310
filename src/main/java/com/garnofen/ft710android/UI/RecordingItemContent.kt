/*
 * Draws one row of a recording list as a Compose item, picking the row by a lazy-list index into
 * the held items list. Tapping a row that is still recording asks the view model to cancel it,
 * guarded by the shared busy flag. Tapping a finished row hands off to PlayOrStopClick with the
 * shared playing, busy and playbackPos states. A long press passes the row to PendingDeleteClick,
 * and finished rows also get a save button wired to ExportClick.
 */
package com.garnofen.ft710android.UI

import android.content.Context
import android.media.MediaPlayer

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garnofen.ft710android.Network.RecordingRow
import com.garnofen.ft710android.ViewModel.MainViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState fields belong to the caller, and the click handlers below report playback, busy
 * and pending-delete changes to the rest of the screen by writing to them.
 */
class RecordingItemContent(
    private val items: List<RecordingRow>,
    private val player: MediaPlayer,
    private val scope: CoroutineScope,
    private val vm: MainViewModel,
    private val context: Context,
    private val pendingDelete: MutableState<RecordingRow?>,
    private val playing: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val playbackPos: MutableState<Int>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val row = items[index]

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    onClick = {
                        if (row.recording) {
                            // Cancel active recording
                            if (!busy.value) {
                                // Busy is set before the call so that a second tap while the
                                // cancel is pending does nothing; only the callback clears it
                                // again.
                                busy.value = true
                                vm.cancelRecording(row.name) { busy.value = false }
                            }
                        } else {
                            // The click object is built and invoked at once on every tap, so it
                            // sees the current values of the shared states rather than values
                            // captured when the row was composed.
                            PlayOrStopClick(row, playing, player, scope, vm, context, busy, playbackPos)()
                        }
                    },
                    onLongClick = PendingDeleteClick(row, pendingDelete),
                )
                .padding(vertical = 8.dp),
        ) {
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("${row.freqHz / 1000} kHz", fontSize = 14.sp, modifier = Modifier.weight(1f))
                Text(fmtStartedAt(row.startedAt), fontSize = 12.sp)
                Spacer(Modifier.width(8.dp))
                Text(fmtSeconds(row.duration), fontSize = 12.sp)
                Spacer(Modifier.width(8.dp))
                Text(fmtBytes(row.bytes), fontSize = 12.sp)
                // A red dot takes the place of the save button while the row is still recording,
                // so an unfinished recording has no export action here.
                if (row.recording) {
                    Text("  \u25cf", color = Color(0xFFE53935), fontSize = 12.sp)
                } else {
                    TextButton(
                        onClick = ExportClick(row, scope, vm, context, busy),
                    ) {
                        Text("保存", fontSize = 12.sp)
                    }
                }
            }
            // The hint is shown under every row, including one that is still recording.
            Text("长按删除", color = Color(0xFF6B7280), fontSize = 10.sp)
        }
        HorizontalDivider()
    }
}
