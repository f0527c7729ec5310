package com.garnofen.ft710android.UI

import android.content.Context
import android.media.MediaPlayer
import android.widget.Toast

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

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One row of the recordings list; all row instances share one MediaPlayer and the playing, busy
 * and position state, so only one recording plays at a time.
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
        val row = items[index]

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    onClick = {
                        val recId = row.recId
                        if (row.recording) {
                            // Cancel active recording
                            if (!busy.value) {
                                // busy is a shared guard: while a cancel or save is in flight,
                                // further cancel and save taps are ignored. It is cleared only by
                                // the cancel callback.
                                busy.value = true
                                vm.cancelRecording(recId) { busy.value = false }
                            }
                        } else if (playing.value == recId) {
                            // Stop playback
                            player.stop(); player.reset()
                            playing.value = null; playbackPos.value = 0
                        } else {
                            // Start playback
                            player.stop(); player.reset()
                            playing.value = recId
                            playbackPos.value = 0
                            // The audio is fetched off the click handler; playing is set before
                            // the fetch so the row already reads as active and a second tap takes
                            // the stop branch.
                            scope.launch {
                                val ap = vm.fetchRecordingAudio(context, recId)
                                if (ap == null) {
                                    Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show()
                                    playing.value = null; return@launch
                                }
                                try {
                                    player.setDataSource(ap); player.prepare()
                                    // On natural completion the player is reset for reuse and the
                                    // fetched audio file is deleted; stopping by tap or failing to
                                    // prepare leaves the file in place.
                                    player.setOnCompletionListener { mp ->
                                        mp.reset(); playing.value = null
                                        playbackPos.value = 0; File(ap).delete()
                                    }
                                    player.start()
                                } catch (e: Exception) {
                                    Toast.makeText(context, "播放异常: ${e.message}",
                                        Toast.LENGTH_SHORT).show()
                                    playing.value = null
                                }
                            }
                        }
                    },
                    onLongClick = {
                        if (!row.recording) pendingDelete.value = row
                    },
                )
                .padding(vertical = 8.dp),
        ) {
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Integer division truncates: 7074999 Hz shows as 7074 kHz.
                Text("${row.freqHz / 1000} kHz", fontSize = 14.sp, modifier = Modifier.weight(1f))
                Text(fmtStartedAt(row.startedAt), fontSize = 12.sp)
                Spacer(Modifier.width(8.dp))
                Text(fmtSeconds(row.duration), fontSize = 12.sp)
                Spacer(Modifier.width(8.dp))
                Text(fmtBytes(row.bytes), fontSize = 12.sp)
                // A running recording shows a red dot instead of the save button.
                if (row.recording) {
                    Text("  \u25cf", color = Color(0xFFE53935), fontSize = 12.sp)
                } else {
                    TextButton(
                        onClick = {
                            if (!busy.value) {
                                busy.value = true
                                scope.launch {
                                    try {
                                        vm.saveRecording(context, row.recId)
                                    } finally {
                                        busy.value = false
                                    }
                                }
                            }
                        },
                    ) {
                        Text("保存", fontSize = 12.sp)
                    }
                }
            }
            Text("长按删除", color = Color(0xFF6B7280), fontSize = 10.sp)
        }
        HorizontalDivider()
    }
}
