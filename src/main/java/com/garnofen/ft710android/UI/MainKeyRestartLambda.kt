package com.garnofen.ft710android.UI

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Restart lambda that re-invokes [MainKeyContent] with its captured arguments.
 */
class MainKeyRestartLambda(
    val text: String,
    val modifier: Modifier,
    val enabled: Boolean,
    val selected: Boolean,
    val value: Long,
    val padding: Dp,
    val onClick: () -> Unit,
    val onLongClick: () -> Unit,
    val changed: Int,
    val defaults: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Forwards the captured changed and defaults masks unchanged, so the restarted call skips or
     * recomputes exactly the same arguments as the call that scheduled it.
     */
    override fun invoke(composer: Composer, force: Int) {
        // Argument order must match MainKeyContent's parameter list, since every value is
        // passed positionally.
        MainKeyContent(
            text,
            modifier,
            enabled,
            selected,
            value,
            padding,
            onClick,
            onLongClick,
            changed,
            defaults,
            composer,
            force
        )
    }
}
