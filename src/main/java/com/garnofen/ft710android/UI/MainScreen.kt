package com.garnofen.ft710android.UI

import android.graphics.Color.rgb
import android.media.MediaPlayer
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garnofen.ft710android.Data.MemoryChannel
import com.garnofen.ft710android.Network.RecordingRow
import com.garnofen.ft710android.Spectrum.WaterfallRing
import com.garnofen.ft710android.ViewModel.MainViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The app's one screen: the login form, or the radio with its dialogs and the recording panel. */
@Composable
fun MainScreen(vm: MainViewModel) {
    if (!vm.loggedIn) return LoginForm(vm)
    val m = LocalScreenMetrics.current
    val s = vm.state
    val scope = rememberCoroutineScope()
    val mem = vm.settings.memories.collectAsState(emptyList<MemoryChannel>())
    val showFreq = remember { mutableStateOf(false) }
    val showBand = remember { mutableStateOf(false) }
    val showMode = remember { mutableStateOf(false) }
    val showMem = remember { mutableStateOf(false) }
    val showSettings = remember { mutableStateOf(false) }
    val showRec = remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize().background(MrrcColors.bg)) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            BoxWithConstraints { HeaderRowContent(m, s, showFreq)(this) }
            Panel(hPad = 4.dp, vPad = 4.dp, tag = "secScope") { ScopeView(vm) }
            Panel(tag = "secMem") { MemoryRowsContent(m, vm, mem, showMem) }
            Panel(tag = "secKeys") {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Key("BAND", s.band.ifEmpty { "BAND" }) { showBand.value = true }
                    Key("MODE", s.mode.ifEmpty { "MODE" }) { showMode.value = true }
                    Key("CQ", selected = s.cq) { vm.toggleCq() }
                    Key("REC", selected = vm.recording?.recording == true) { vm.toggleRecording() }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Key("录音") { showRec.value = true }
                    Key("PTT", if (s.txStatus) "TX" else "PTT", s.txStatus, !s.listenOnly) { vm.togglePtt() }
                    Key("设置") { showSettings.value = true }
                    Key("退出") { scope.launch { logoutAndClear(vm, vm.settings) {} } }
                }
            }
            Text(listOfNotNull(if (s.connected) "● 已连接" else "○ 未连接", vm.rttMs?.let { "RTT $it ms" },
                "只听".takeIf { s.listenOnly }, "SWR ${s.swr} · ${s.power} W".takeIf { s.swr > 0 }).joinToString("  ·  "),
                Modifier.testTag("status"), MrrcColors.textMuted, 12.sp)
            vm.lastError?.let { Text(it, color = MrrcColors.danger, fontSize = 12.sp) }
        }
        if (showRec.value) RecordingPanel(vm) { showRec.value = false }
    }
    if (showFreq.value) FrequencyInputDialog(s.activeFrequency, { showFreq.value = false }) { vm.setFrequency(it); showFreq.value = false }
    if (showBand.value) BandPickerDialog(s.bands, s.band, { showBand.value = false }) { vm.setBand(it); showBand.value = false }
    if (showMode.value) ModePickerDialog(s.modes, s.mode, { showMode.value = false }) { vm.setMode(it); showMode.value = false }
    if (showMem.value) MemoryManagerDialog(mem.value, { showMem.value = false }) { vm.clearMemory(it) }
    if (showSettings.value) SettingsDialog(vm.settings) { showSettings.value = false }
}

@Composable
private fun RowScope.Key(tag: String, text: String = tag, selected: Boolean = false, enabled: Boolean = true, onClick: () -> Unit) =
    MainKey(text, Modifier.weight(1f).height(LocalScreenMetrics.current.keyHeight).testTag("key$tag"),
        enabled, selected, 0L, 4.dp, onClick, {})

@Composable
private fun LoginForm(vm: MainViewModel) {
    val server = remember { mutableStateOf("https://") }
    val user = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().background(MrrcColors.bg).padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("FT-710 远程", color = MrrcColors.accent, fontSize = 22.sp)
        Field(server, "服务器")
        Field(user, "用户")
        Field(password, "密码", true)
        Button(onClick = { vm.login(server.value.trim(), user.value, password.value) }) { Text("登录") }
        vm.lastError?.let { Text(it, color = MrrcColors.danger) }
    }
}

@Composable
private fun Field(state: MutableState<String>, label: String, secret: Boolean = false) =
    OutlinedTextField(state.value, { state.value = it }, Modifier.fillMaxWidth().testTag(label), label = { Text(label) },
        singleLine = true, visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None)

/** Waterfall palette: "gray", or dark blue through cyan to white. */
internal fun palette(theme: String) = IntArray(256) { v ->
    if (theme == "gray") rgb(v, v, v) else rgb((v * 3 - 510).coerceIn(0, 255), (v * 3 - 255).coerceIn(0, 255), (v * 3).coerceIn(0, 255))
}

@Composable
private fun ScopeView(vm: MainViewModel) {
    val fft = FFT_HEIGHTS[vm.settings.fftHeight.collectAsState(1).value.coerceIn(FFT_HEIGHTS.indices)]
    val wf = WF_HEIGHTS[vm.settings.wfHeight.collectAsState(1).value.coerceIn(WF_HEIGHTS.indices)]
    val theme = vm.settings.scopeTheme.collectAsState("classic").value
    val lut = remember(theme) { palette(theme) }
    val rows = vm.spectrumRows
    val ring = vm.waterfall
    ring.push(rows, lut)
    Canvas(Modifier.fillMaxWidth().height(fft.dp).testTag("spectrum")) {
        val r = rows.lastOrNull() ?: return@Canvas
        val path = Path()
        r.forEachIndexed { i, v ->
            val x = i * size.width / (r.size - 1).coerceAtLeast(1)
            val y = size.height * (1 - v / 255f)
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        drawPath(path, MrrcColors.accent, style = Stroke(2f))
    }
    Canvas(Modifier.fillMaxWidth().height(wf.dp).testTag("waterfall")) {
        // Oldest row at the top: the ring's rows from its first index to the end, then the wrapped ones from slot 0.
        val first = WaterfallRing.firstRingIndex(ring.head, ring.filled, ring.capacity)
        val (tail, wrapped) = WaterfallRing.segments(first, ring.filled, ring.capacity)
        val rowH = size.height / ring.capacity
        val w = minOf(rows.lastOrNull()?.size ?: ring.width, ring.width)
        for ((src, n, dst) in listOf(Triple(first, tail, 0), Triple(0, wrapped, tail))) if (n > 0) drawImage(ring.image(),
            IntOffset(0, src), IntSize(w, n), IntOffset(0, (dst * rowH).toInt()), IntSize(size.width.toInt(), (n * rowH).toInt() + 1),
            filterQuality = FilterQuality.None)
    }
}

/** Owns the recording panel's player and state; confirms a pending delete. */
@Composable
private fun RecordingPanel(vm: MainViewModel, onClose: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val player = remember { MediaPlayer() }
    DisposableEffect(player) { PlayerDisposer(player) }
    val playing = remember { mutableStateOf<String?>(null) }
    val playbackPos = remember { mutableStateOf(0) }
    val playbackDur = remember { mutableStateOf(0) }
    val busy = remember { mutableStateOf(false) }
    val pendingDelete = remember { mutableStateOf<RecordingRow?>(null) }
    LaunchedEffect(Unit) {
        vm.refreshRecordings()
        while (true) {
            delay(250)
            if (player.isPlaying) { playbackPos.value = player.currentPosition; playbackDur.value = player.duration }
        }
    }
    RecordingPanelContent(vm.recordings, player, scope, vm, context, onClose, vm.recordingsCount, vm.recordingsBytes,
        rememberUpdatedState(vm.recording), playing, playbackPos, playbackDur, busy, pendingDelete)()
    pendingDelete.value?.let { row ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            confirmButton = { TextButton(onClick = { vm.deleteRecording(row.name); pendingDelete.value = null }) { Text("删除") } },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }) { Text("取消") } },
            text = { Text("删除 ${row.name}？") },
        )
    }
}
