/*
 * Tests the audio paths end to end: received audio captured from ShadowAudioTrack, microphone
 * audio faked through ShadowAudioRecord and decoded from the Opus frames the station receives, the
 * background receive service, and listen-only mode. A tone is recognised by its peak and by
 * counting upward zero crossings, which tells it apart from silence or noise. Settings sliders are
 * moved through the SetProgress action on the tag each Level row uses.
 */
package com.garnofen.ft710android

import android.Manifest.permission.RECORD_AUDIO
import android.app.Notification.EXTRA_TEXT
import androidx.compose.ui.semantics.SemanticsActions.SetProgress
import androidx.compose.ui.test.*
import com.garnofen.ft710android.App.RxForegroundService
import com.garnofen.ft710android.App.ServiceLocator
import com.garnofen.ft710android.Network.AuthApi
import io.github.jaredmdobson.concentus.OpusDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder.LITTLE_ENDIAN
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.math.*
import kotlinx.coroutines.runBlocking
import okhttp3.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack

class AudioTest : AppTest() {
    @Volatile var played = ShortArray(0)
    val app get() = shadowOf(getApplication())
    fun peak(s: ShortArray) = s.maxOfOrNull { abs(it.toInt()) } ?: 0
    fun set(tag: String, v: Float) = rule.onNodeWithTag(tag).performSemanticsAction(SetProgress) { it(v) }
    /**
     * A sine crosses zero upward once per period, so 11 or 12 crossings in one buffer fix its
     * frequency, with one allowed for where the buffer starts and ends.
     */
    fun tone(r: IntRange) = peak(played) in r && played.toList().zipWithNext().count { (a, b) -> a < 0 && b >= 0 } in 11..12
    fun click(tag: String) = rule.onNodeWithTag(tag).performClick()

    fun withMic() {
        app.grantPermissions(RECORD_AUDIO)
        // Each read sleeps 20 ms and fills the buffer with a sine of amplitude 10000 and a period
        // of 48 samples, restarting the phase at every buffer.
        ShadowAudioRecord.setSourceProvider { object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(a: ShortArray, off: Int, n: Int, b: Boolean): Int {
                Thread.sleep(20)
                for (i in 0 until n) a[off + i] = (10000 * sin(i * PI / 24)).toInt().toShort()
                return n
            }
        } }
        loggedIn()
    }

    /** The loudest decoded sample of the next frames that the station receives. */
    fun micPeak(): Int {
        // Cleared first so only frames sent after the latest setting change count.
        station.txFrames.clear()
        waitFor { station.txFrames.size > 15 }
        val d = OpusDecoder(48000, 1)
        val pcm = ShortArray(960)
        // Each 960-sample buffer holds one 20 ms frame at 48 kHz mono; frames are decoded in order
        // because the decoder keeps state, and the first 8 of 15 are dropped before taking the
        // loudest of the remaining 7.
        return station.txFrames.take(15).map { d.decode(it, 0, it.size, pcm, 0, 960, false); peak(pcm) }.drop(8).max()
    }

    @Test fun rxToneIsPlayedScaledByAfVolume() {
        ShadowAudioTrack.addAudioDataListener { _, b, _ ->
            played = ShortArray(b.size / 2).also { ByteBuffer.wrap(b).order(LITTLE_ENDIAN).asShortBuffer().get(it) }
        }
        loggedIn()
        waitFor { tone(5600..7200) } // 600 Hz at the stored AF 80 of 8000
        click("key设置")
        set("AF", 100f)
        // Each range brackets AF percent of a full peak of 8000: 100 gives 8000, within
        // 7200..9000, and 20 gives 1600, within 1200..2000.
        waitFor { tone(7200..9000) }
        set("AF", 20f)
        waitFor { tone(1200..2000) }
    }

    @Test fun backgroundRxRunsForegroundServiceWhileSwitchedOn() {
        loggedIn()
        click("key设置")
        rule.onNodeWithTag("后台接收").performScrollTo().performClick()
        waitFor { app.peekNextStartedService()?.component?.className == RxForegroundService::class.java.name }
        // The service is built and started directly, because the shadow application only records
        // the start request.
        val s = shadowOf(Robolectric.buildService(RxForegroundService::class.java).create().startCommand(0, 1).get())
        assertEquals(1, s.lastForegroundNotificationId)
        assertEquals("后台接收中", s.lastForegroundNotification.extras.getString(EXTRA_TEXT))
        // Drains the stop records gathered so far, so the wait below sees only the stop caused by
        // switching off.
        generateSequence { app.nextStoppedService }.count()
        rule.onNodeWithTag("后台接收").performScrollTo().performClick()
        waitFor { app.nextStoppedService != null }
    }

    @Test fun pttTransmitsMicAudioWithHeartbeat() {
        withMic()
        click("keyPTT")
        // While transmitting, the station must see PTT on, more than 10 audio frames and at least
        // 3 ping texts.
        waitFor { station.ptt && station.txFrames.size > 10 && station.texts.count { it == """{"type":"ping"}""" } >= 3 }
        assertTrue("s:" in station.texts)
        waitText("TX")
        click("keyPTT")
        waitFor { !station.ptt }
        // After release, the frame count must stay the same between two samples taken 300 ms
        // apart.
        Thread.sleep(300)
        val n = station.txFrames.size
        Thread.sleep(300)
        assertEquals(n, station.txFrames.size)
    }

    @Test fun micVolumeScalesTxAndGainReachesStation() {
        withMic()
        // Waits for the initial gain of 50 to reach the station before changing it.
        waitFor { station.micGain == 50 }
        click("key设置")
        set("GAIN", 70f)
        set("MIC", 100f)
        waitFor { station.micGain == 70 }
        click("keyPTT")
        val loud = micPeak()
        set("MIC", 25f)
        waitText("MIC 25")
        val quiet = micPeak()
        // MIC 100 to 25 is a 4× drop, so the peak ratio must lie in 3..5, and the quiet peak must
        // still exceed 1000.
        assertTrue("$loud $quiet", quiet > 1000 && loud / quiet.toDouble() in 3.0..5.0)
    }

    @Test fun pttWithoutPermissionShowsErrorAndSendsNoAudio() {
        loggedIn()
        click("keyPTT")
        // With RECORD_AUDIO never granted, pressing PTT must show the permission error and send no
        // frames.
        waitText("没有录音权限，无法发射音频")
        Thread.sleep(300)
        assertTrue(station.txFrames.isEmpty())
    }

    @Test fun secondClientListensOnly() {
        val open = CountDownLatch(1)
        // A second client logs in and opens the socket first; the wait until that socket receives
        // any message means it is connected before the app logs in and is put in listen-only mode.
        val t = runBlocking { ServiceLocator.authApi.login(url, "op", "secret") }
        AuthApi.selfSignedOkHttpClient().newWebSocket(Request.Builder().url("$url/ws?token=$t").build(),
            object : WebSocketListener() { override fun onMessage(webSocket: WebSocket, text: String) = open.countDown() })
        assertTrue(open.await(9, SECONDS))
        loggedIn()
        waitText("只听", true)
        rule.onNodeWithTag("keyPTT").assertIsNotEnabled()
    }
}
