package com.garnofen.ft710android.UI

import android.content.Context
import android.media.MediaPlayer

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.garnofen.ft710android.Network.RecordingRow
import com.garnofen.ft710android.Network.RecordingStatusDto
import com.garnofen.ft710android.ViewModel.MainViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * Wraps the panel body in a full-screen Surface painted with the theme background.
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
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            RecordingPanelBody(rows = rows, player = player, scope = scope,
                vm = vm, context = context, onClose = onClose,
                count = count, totalBytes = totalBytes, rec = rec,
                playing = playing, playbackPos = playbackPos, playbackDur = playbackDur,
                busy = busy, pendingDelete = pendingDelete)
        }
    }
}
