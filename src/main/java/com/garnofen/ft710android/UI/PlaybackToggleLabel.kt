/*
 * Content for a pause/resume button that reads the player's state and shows 暂停 while it is playing
 * and 继续 otherwise.
 */
package com.garnofen.ft710android.UI

import android.media.MediaPlayer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 播放暂停/继续按钮的文字内容 lambda。
 * 根据 player 当前是否在播放，显示“暂停”或“继续”。
 */
internal class PlaybackToggleLabel(
    private val player: MediaPlayer,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // isPlaying is not Compose state, so the label updates only when something else triggers
        // recomposition.
        Text(if (player.isPlaying) "暂停" else "继续")
    }
}
