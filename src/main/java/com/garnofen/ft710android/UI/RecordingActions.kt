/*
 * Click handlers for one recording row, sharing Compose state holders owned by the caller: playing
 * holds the name of the row being played or null, playbackPos its position, busy guards exports,
 * and pendingDelete holds a row awaiting confirmation. play and stopPlayback drive the one
 * MediaPlayer the caller passes in, always stopping and resetting it before reuse. export and the
 * audio download go through MainViewModel. RecordingItem hands all of this to RecordingItemContent
 * and applies the result to the item scope and index.
 */
package com.garnofen.ft710android.UI

import android.content.Context
import android.media.MediaPlayer
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garnofen.ft710android.Network.RecordingRow
import com.garnofen.ft710android.ViewModel.MainViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun readPlaying(playing: MutableState<String?>) = playing.value

/**
 * Only stores the row; nothing is deleted here.
 */
internal fun setPendingDelete(pendingDelete: MutableState<RecordingRow?>, row: RecordingRow) { pendingDelete.value = row }

/**
 * Stop then reset returns the player to its idle state, so setDataSource can be called on it
 * again; clearing playing leaves no row marked active.
 */
internal fun stopPlayback(player: MediaPlayer, playing: MutableState<String?>) {
    player.stop(); player.reset()
    playing.value = null
}

internal fun play(scope: CoroutineScope, vm: MainViewModel, context: Context, busy: MutableState<Boolean>, player: MediaPlayer,
                  playing: MutableState<String?>, playbackPos: MutableState<Int>, row: RecordingRow) {
    // Start playback
    player.stop(); player.reset()
    // The player was stopped and reset just above, so setDataSource below starts from an idle
    // player even when another row was playing; the position restarts at 0.
    playing.value = row.name
    playbackPos.value = 0
    // The audio is fetched off the click handler; playing is set before
    // the fetch so the row already reads as active and a second tap takes
    // the stop branch. The Toast and the player need the main thread, whatever the scope's dispatcher.
    scope.launch(Dispatchers.Main) {
        // fetchRecordingAudio suspends until the download ends and turns any failure into null,
        // which is handled before the player is touched.
        val path = vm.fetchRecordingAudio(context, row.name)
        if (path == null) {
            Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show()
            playing.value = null; return@launch
        }
        try {
            player.setDataSource(path); player.prepare()
            // When playback ends on its own, the player is reset, the row reads as idle again with
            // position 0, and the downloaded cache file is deleted.
            player.setOnCompletionListener { mp ->
                mp.reset(); playing.value = null
                playbackPos.value = 0; File(path).delete()
            }
            player.start()
        } catch (e: Exception) {
            Toast.makeText(context, "播放异常: ${e.message}",
                Toast.LENGTH_SHORT).show()
            playing.value = null
        }
    }
}

/**
 * busy is checked and set on the calling thread before the launch, so taps while a save runs are
 * ignored; finally clears it whether saveRecording returns or throws, and saveRecording reports
 * its own errors through showError.
 */
internal fun export(scope: CoroutineScope, vm: MainViewModel, context: Context, busy: MutableState<Boolean>, row: RecordingRow) {
    if (!busy.value) {
        busy.value = true
        scope.launch {
            try {
                vm.saveRecording(context, row.name)
            } finally {
                busy.value = false
            }
        }
    }
}

/**
 * RecordingItemContent returns a function of the item scope and index, which is called here with
 * this scope and idx.
 */
@Composable
fun LazyItemScope.RecordingItem(rows: List<RecordingRow>, idx: Int, player: MediaPlayer, scope: CoroutineScope, vm: MainViewModel,
                                context: Context, pendingDelete: MutableState<RecordingRow?>, playing: MutableState<String?>,
                                busy: MutableState<Boolean>, playbackPos: MutableState<Int>) =
    RecordingItemContent(rows, player, scope, vm, context, pendingDelete, playing, busy, playbackPos)(this, idx)
