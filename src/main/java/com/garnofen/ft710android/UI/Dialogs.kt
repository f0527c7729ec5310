/*
 * Four Compose dialogs for memory slots, frequency entry, band choice and mode choice. Each one
 * draws from values the caller passes in and reports choices only through its callbacks. Only the
 * frequency dialog keeps state of its own: the edited text and an error flag. Picking, clearing or
 * submitting never calls onDismiss here, so the caller decides when to hide each dialog.
 */
package com.garnofen.ft710android.UI

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garnofen.ft710android.Data.FreqInput
import com.garnofen.ft710android.Data.MemoryChannel
import com.garnofen.ft710android.Network.BandDto

import java.util.Locale

/**
 * 用 AlertDialog 显示 6 行记忆卡. 非空行带 "清空" 按钮.
 */
@Composable
fun MemoryManagerDialog(
    mem: List<MemoryChannel>,
    onDismiss: () -> Unit,
    onClear: (Int) -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
        title = { Text("记忆卡 (本地)") },
        text = {
            Column {
                // The slot count is fixed at six whatever the list size. getOrNull returns null
                // past the end, so a three-entry list shows M4 to M6 as empty. Entries after index
                // 5 are never shown.
                for (slot in 0 until 6) {
                    val m = mem.getOrNull(slot)
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The label is one-based, but onClear gets the zero-based index, so
                        // pressing clear on M1 passes 0.
                        Text("M${slot + 1}", fontSize = 13.sp, color = MrrcColors.accent,
                            fontWeight = FontWeight.Bold)
                        Spacer(Modifier.width(10.dp))
                        // Hertz become MHz with three decimals, so 14,074,000 becomes "14.074
                        // MHz". Locale.US keeps the dot as the decimal separator on any device
                        // locale.
                        Text(if (m == null) "空" else
                                String.format(Locale.US, "%.3f MHz  %s", m.freq / 1_000_000.0, m.label),
                            fontSize = 13.sp,
                            modifier = Modifier.weight(1f))
                        if (m != null) {
                            TextButton(onClick = { onClear(slot) }) { Text("清空") }
                        }
                    }
                }
            }
        }
    )
}

/**
 * Input goes through FreqInput.parse. A null result only raises the error flag and leaves the
 * dialog open. A non-null value goes to onSubmit as a Long.
 */
@Composable
fun FrequencyInputDialog(
    freq: Long,
    onDismiss: () -> Unit,
    onSubmit: (Long) -> Unit
) {
    // remember has no key, so this text is built once per time the dialog enters composition, and
    // a later change to freq does not refresh the field. Three decimals drop finer digits from the
    // starting text, so 14,074,250 Hz starts as "14.074".
    val text = remember { mutableStateOf(String.format(Locale.US, "%.3f", freq / 1_000_000.0)) }
    val error = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val parsed = FreqInput.parse(text.value)
                if (parsed == null) error.value = true else onSubmit(parsed)
            }) { Text("确定") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("设置频率") },
        text = {
            Column {
                OutlinedTextField(
                    value = text.value,
                    onValueChange = { text.value = it; error.value = false },
                    label = { Text("MHz") },
                    singleLine = true,
                    isError = error.value
                )
                // The message shows only after a failed confirm and stays until the next edit.
                if (error.value) {
                    Text("无法解析该频率", color = MrrcColors.danger, fontSize = 12.sp)
                }
            }
        }
    )
}

/**
 * The current band is found by exact name match and drawn bold in the accent colour. Clicking any
 * row, including the current one, calls onPick with that band.
 */
@Composable
fun BandPickerDialog(
    bands: List<BandDto>,
    current: String,
    onDismiss: () -> Unit,
    onPick: (BandDto) -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
        title = { Text("选择波段") },
        text = {
            Column {
                // An empty list leaves only the close button to act on.
                for (b in bands) {
                    val sel = b.name == current
                    // Edges are shown in MHz to one decimal, so 7,000,000 to 7,300,000 reads
                    // "7.0–7.3 MHz".
                    Text(
                        "${b.name}  (${"%.1f".format(Locale.US, b.start / 1_000_000.0)}–${"%.1f".format(Locale.US, b.end / 1_000_000.0)} MHz)",
                        modifier = Modifier.fillMaxWidth()
                            .clickable { onPick(b) }
                            .padding(vertical = 8.dp),
                        color = if (sel) MrrcColors.accent else MrrcColors.textPrimary,
                        fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                        fontSize = 14.sp
                    )
                }
            }
        }
    )
}

/**
 * Modes appear as bordered chips, and the one equal to current is filled with the accent colours.
 * A tap on any chip passes its string to onPick.
 */
@Composable
fun ModePickerDialog(
    modes: List<String>,
    current: String,
    onDismiss: () -> Unit,
    onPick: (String) -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
        title = { Text("选择模式") },
        text = {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                for (m in modes) {
                    val active = m == current
                    Box(
                        modifier = Modifier
                            .background(
                                if (active) MrrcColors.accentDim else MrrcColors.bgSecondary,
                                shape = RoundedCornerShape(6.dp)
                            )
                            .border(1.dp,
                                if (active) MrrcColors.accent else MrrcColors.border,
                                shape = RoundedCornerShape(6.dp))
                            .clickable { onPick(m) }
                            .padding(horizontal = 10.dp, vertical = 6.dp)
                    ) {
                        Text(m, fontSize = 13.sp,
                            color = if (active) MrrcColors.accent else MrrcColors.textPrimary)
                    }
                }
            }
        }
    )
}
