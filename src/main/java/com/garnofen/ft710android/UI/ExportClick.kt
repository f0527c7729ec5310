/*
 * Packs one recording row with the coroutine scope, view model, context and busy flag into a
 * no-argument click callback that passes them all to export each time it fires.
 */
package com.garnofen.ft710android.UI

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garnofen.ft710android.Network.RecordingRow
import com.garnofen.ft710android.ViewModel.MainViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 导出按钮的点击回调 lambda。
 * 调用 export() 导出该行录音。
 */
internal class ExportClick(
    private val row: RecordingRow,
    private val scope: CoroutineScope,
    private val viewModel: MainViewModel,
    private val context: Context,
    private val busyState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        export(scope, viewModel, context, busyState, row)
    }
}
