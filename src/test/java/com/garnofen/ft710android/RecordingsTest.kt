/*
 * Drives the recordings panel against the station server's shared recordings list: starting and
 * stopping with the REC key, listing and refreshed totals, playback with seek, pause and stop,
 * sharing through the file provider, and deleting or cancelling rows. The helpers wait for a text
 * before acting on it, or poll the server list, so each step allows for the asynchronous round
 * trip between the UI and the server.
 */
package com.garnofen.ft710android

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions.SetProgress
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File

class RecordingsTest : AppTest() {
    /**
     * Each added recording holds 96000 PCM bytes, which the panel reports as 93.75 KB and shows
     * rounded as 93.8 KB. The kHz argument is scaled to hertz, so 7074 becomes 7074000.
     */
    fun rec(name: String, khz: Long) { station.recordings += StationServer.Rec(name, khz * 1000).apply { pcm.write(ByteArray(96000)) } }
    fun node(text: String) = waitText(text).let { rule.onNodeWithText(text) }
    fun tap(text: String) = node(text).performClick()
    fun key(tag: String) = rule.onNodeWithTag("key$tag").performClick()
    fun gone(text: String) = waitFor { rule.onAllNodesWithText(text, true).fetchSemanticsNodes().isEmpty() }
    /**
     * Advances the test clock 300 ms on each poll so that time-driven UI, such as the playback
     * position, moves between checks.
     */
    fun tick(cond: () -> Boolean) = waitFor { rule.waitForIdle(); rule.mainClock.advanceTimeBy(300); cond() }
    fun recOn() { key("REC"); waitFor { station.recordings.any { it.recording } } }

    @Test fun recKeyTogglesRecording() {
        loggedIn(); recOn(); key("录音")
        waitFor { rule.onAllNodesWithText("● 录制中", true).fetchSemanticsNodes()
            .any { Regex("中 0:0\\d · [\\d.]+ KB").containsMatchIn("${it.config[SemanticsProperties.Text]}") } }
        tap("关闭"); key("REC")
        waitFor { station.recordings.single().let { it.name == "rec1.wav" && !it.recording } }
    }

    @Test fun panelListsRefreshesAndCloses() {
        rec("a.wav", 7074); loggedIn(); key("录音")
        waitText("1 条 · 共 93.8 KB"); waitText("7074 kHz")
        rec("b.wav", 7075); tap("刷新")
        // Two recordings of 96000 bytes give 192000 bytes, which is 187.5 KB.
        waitText("2 条 · 共 187.5 KB"); waitText("7075 kHz")
        tap("关闭"); gone("刷新")
    }

    @Test fun tapPlaysPausesStopsAndReportsFailure() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
        rec("a.wav", 7074); rec("b.wav", 7075); loggedIn(); key("录音")
        tap("7074 kHz"); tick { rule.onAllNodesWithText("/ 1:00", true).fetchSemanticsNodes().any() }
        // The media info makes the file report 60000 ms, so seeking to 45000 ms should show a
        // position in the 0:40s, which the "▶ 0:4" prefix matches.
        rule.onNode(SemanticsMatcher.keyIsDefined(SetProgress)).performSemanticsAction(SetProgress) { it(45000f) }
        tick { rule.onAllNodesWithText("▶ 0:4", true).fetchSemanticsNodes().any() }
        tap("暂停"); tap("继续"); node("暂停")
        tap("7074 kHz"); gone("▶")
        tap("7074 kHz"); tap("停止"); gone("▶")
        station.recordings.removeIf { it.name == "b.wav" }
        tap("7075 kHz"); tick { ShadowToast.getTextOfLatestToast() == "获取失败" }; gone("▶")
    }

    @Test fun saveSharesThroughFileProvider() {
        rec("a.wav", 7074); loggedIn(); key("录音"); tap("保存")
        var i: Intent? = null
        waitFor { shadowOf(getApplication()).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }?.also { i = it } != null }
        val uri = i!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.garnofen.ft710android.fileprovider", "${uri.scheme}://${uri.authority}")
        // The saved copy must be the 44-byte WAV header the server writes plus the 96000 PCM
        // bytes.
        assertEquals(96044L, File(getApplication().cacheDir, "recordings/a.wav").length())
    }

    @Test fun longPressConfirmsDeleteButNotRunningRow() {
        rec("a.wav", 7074); loggedIn(); recOn(); key("录音")
        node("14074 kHz").performTouchInput { longClick() }
        // Long-pressing the running row rec1.wav must not open a delete prompt; only the finished
        // a.wav row asks.
        rule.onNodeWithText("删除 rec1.wav？").assertDoesNotExist()
        node("7074 kHz").performTouchInput { longClick() }
        waitText("删除 a.wav？"); tap("删除")
        gone("7074 kHz"); assertEquals(listOf("rec1.wav"), station.recordings.map { it.name })
    }

    @Test fun tapRunningRecordingCancelsIt() {
        // Tapping the running row cancels it, which removes it from the server list entirely
        // rather than leaving a finished file.
        loggedIn(); recOn(); key("录音"); tap("14074 kHz")
        waitFor { station.recordings.isEmpty() }; waitText("未在录音"); gone("14074 kHz")
    }
}
