/*
 * Click callback that marks its row as pending deletion in the shared state, and ignores clicks
 * while that row is still recording.
 */
package com.garnofen.ft710android.UI

import androidx.compose.runtime.MutableState
import com.garnofen.ft710android.Network.RecordingRow

/**
 * 删除按钮的点击回调 lambda。
 * 正在录制的行不能删除；否则把该行记为待删除。
 */
internal class PendingDeleteClick(
    private val row: RecordingRow,
    private val pendingDeleteState: MutableState<RecordingRow?>,
) : () -> Unit {
    override fun invoke() {
        if (!row.recording) {
            setPendingDelete(pendingDeleteState, row)
        }
    }
}
