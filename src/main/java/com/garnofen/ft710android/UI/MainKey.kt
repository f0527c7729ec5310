package com.garnofen.ft710android.UI

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A key of the main screen's key bar; [value] > 0 is shown beside the text. */
@Composable
fun MainKey(text: String, modifier: Modifier, enabled: Boolean, selected: Boolean, value: Long, padding: Dp,
            onClick: () -> Unit, onLongClick: () -> Unit) {
    val shape = RoundedCornerShape(8)
    Box(
        modifier.clip(shape)
            .background(if (selected) MrrcColors.accentDim else MrrcSurfaces.key)
            .border(if (selected) 2.dp else 1.dp, if (selected) MrrcColors.accent else MrrcSurfaces.stroke, shape)
            .combinedClickable(enabled = enabled, role = Role.Button, onClick = onClick, onLongClick = onLongClick)
            .padding(padding),
        contentAlignment = Alignment.Center,
    ) {
        Text(if (value > 0) "$text $value" else text, maxLines = 1, fontSize = 13.sp,
            color = if (!enabled) MrrcColors.textMuted else if (selected) MrrcColors.accent else MrrcColors.textPrimary)
    }
}


/** Runs [MainKey] in the given composer (the body that [MainKeyRestartLambda] restarts). */
fun MainKeyContent(text: String, modifier: Modifier, enabled: Boolean, selected: Boolean, value: Long, padding: Dp,
                   onClick: () -> Unit, onLongClick: () -> Unit, changed: Int, defaults: Int, composer: Composer, force: Int) {
    val key: @Composable () -> Unit = { MainKey(text, modifier, enabled, selected, value, padding, onClick, onLongClick) }
    @Suppress("UNCHECKED_CAST")
    (key as (Composer, Int) -> Unit)(composer, force)
}
