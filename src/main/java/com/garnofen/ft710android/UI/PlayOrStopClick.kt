/*
 * Toggles playback for one row. The shared playing state holds the name of the row being played,
 * so a click either stops the player or starts this row.
 */
package com.garnofen.ft710android.UI

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import com.garnofen.ft710android.Network.RecordingRow
import com.garnofen.ft710android.ViewModel.MainViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 播放/停止按钮的点击回调 lambda。
 * 当前正在播放该行时停止播放，否则开始播放该行。
 */
internal class PlayOrStopClick(
    private val row: RecordingRow,
    private val playingState: MutableState<String?>,
    private val player: MediaPlayer,
    private val scope: CoroutineScope,
    private val viewModel: MainViewModel,
    private val context: Context,
    private val busyState: MutableState<Boolean>,
    private val playbackPosState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Rows are matched by name, so a null or another row's name in playingState leads to the
        // else branch.
        if (readPlaying(playingState) == row.name) {
            stopPlayback(player, playingState)
        } else {
            play(scope, viewModel, context, busyState, player, playingState, playbackPosState, row)
        }
    }
}
