/*
 * Draws the memory channel grid as one Row per memory row, each holding a fixed number of
 * equal-width channel cells followed by a fixed-width trailing slot. Cells are numbered row-major,
 * and each one looks up its channel in the mem list by that index, so slots past the end of the
 * list show as empty placeholders. Taps and long presses pass the same index to the view model's
 * recallMemory and saveMemory. The trailing slot on the first row sets showMemManager to true, and
 * every later row fills that slot with a blank spacer.
 */
package com.garnofen.ft710android.UI

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garnofen.ft710android.Data.MemoryChannel
import com.garnofen.ft710android.ViewModel.MainViewModel
import java.util.Locale

/**
 * Memory grid: channel cells (tap recalls, long press saves) plus the ⋯ manage button
 * at the end of the first row.
 */
@Composable
internal fun ColumnScope.MemoryRowsContent(
    metrics: ScreenMetrics,
    model: MainViewModel,
    mem: State<List<MemoryChannel>>,
    showMemManager: MutableState<Boolean>,
) {
    // When memoryRowsCount is zero, no rows and no manage button are drawn.
    for (row in 0 until metrics.memoryRowsCount) {
        Row(
            Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(metrics.memoryInnerGap),
            verticalAlignment = Alignment.Top,
        ) {
            // The index runs row-major: with 4 columns, row 1, column 2 gives index 6, and an
            // empty cell there is labelled M7.
            repeat(metrics.memoryColumns) { column ->
                val index = row * metrics.memoryColumns + column
                // getOrNull returns null when the list is shorter than the grid, so that cell gets
                // empty styling instead of throwing.
                val channel = mem.value.getOrNull(index)
                val cellShape = RoundedCornerShape(10.dp)
                // The source is keyed on index so each cell keeps its own. The same instance goes
                // to combinedClickable and to the pressed flow below, which lets touches drive the
                // scale.
                val interactionSource = remember(index) { MutableInteractionSource() }
                val pressed by interactionSource.collectIsPressedAsState()
                // Weight splits the width left after the fixed trailing slot evenly across the
                // cells. The tinted or key fill goes first, then a hairline-to-transparent
                // vertical gradient is laid over it, and filled cells get an accent border.
                Box(
                    Modifier
                        .weight(1f, fill = true)
                        .height(metrics.memoryCellHeight)
                        .testTag("memCell$index")
                        .graphicsLayer {
                            // Slight shrink while the cell is held down.
                            val scale = if (pressed) 0.97f else 1f
                            // The scale is applied in the graphics layer, so the cell's layout
                            // size stays the same and neighbouring cells do not move while it is
                            // pressed.
                            scaleX = scale
                            scaleY = scale
                        }
                        .clip(cellShape)
                        .background(
                            if (channel != null) MrrcColors.accentDim.copy(alpha = 0.10f)
                            else MrrcSurfaces.key
                        )
                        .background(
                            Brush.verticalGradient(
                                listOf(MrrcSurfaces.hairline, Color.Transparent)
                            ),
                            cellShape,
                        )
                        .border(
                            1.dp,
                            if (channel != null) MrrcColors.accent.copy(alpha = 0.55f)
                            else MrrcSurfaces.stroke,
                            cellShape,
                        )
                        .combinedClickable(
                            interactionSource = interactionSource,
                            indication = ripple(),
                            onClick = { model.recallMemory(index) },
                            onLongClick = { model.saveMemory(index) },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The frequency is divided by 1,000,000 and shown to three decimals; for
                    // example, 14,074,000 becomes "14.074". Locale.US keeps a dot as the decimal
                    // separator whatever the device locale.
                    val frequencyText = channel?.let {
                        String.format(Locale.US, "%.3f", it.freq / 1_000_000.0)
                    } ?: "M${index + 1}"
                    // The font size is computed from the label text itself. No wrapping and a
                    // single line with an ellipsis keep long labels on one line inside the fixed
                    // cell height.
                    Text(
                        text = frequencyText,
                        color = if (channel != null) MrrcColors.accent else MrrcColors.textMuted,
                        fontSize = metrics.memoryFreqFont(frequencyText).sp,
                        fontFamily = monoFont,
                        fontWeight = if (channel != null) FontWeight.SemiBold else FontWeight.Normal,
                        softWrap = false,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Only the first row gets the manage button, matching the memory cell height so it
            // lines up with the cells.
            if (row == 0) {
                Box(
                    Modifier
                        .width(metrics.memoryManageWidth)
                        .height(metrics.memoryCellHeight)
                        .clip(RoundedCornerShape(10.dp))
                        .background(MrrcSurfaces.key)
                        .border(1.dp, MrrcSurfaces.stroke, RoundedCornerShape(10.dp))
                        .clickable { showMemManager.value = true },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "⋯",
                        color = MrrcColors.accent,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            } else {
                // The spacer takes the same width as the manage button, so cells on later rows get
                // the same weighted width and line up with the first row.
                Spacer(Modifier.width(metrics.memoryManageWidth))
            }
        }
    }
}
