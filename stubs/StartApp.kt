package com.garnofen.ft710android

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import java.io.File
import kotlin.math.sin
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The start command, not a test: `mvn -B test -Dtest=StartApp`. Runs StationServer, launches MainActivity under
 * Robolectric, logs in through the form, saves target/start.png and prints the address and the screen's texts.
 * It sets only what the host must: RECORD_AUDIO granted, MediaPlayer's media info, AudioRecord's source (a tone).
 */
class StartApp : AppTest() {
    @Test fun start() {
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        var t = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(a: ShortArray, off: Int, n: Int, blocking: Boolean): Int {
                Thread.sleep(20)
                for (i in off until off + n) a[i] = (6000 * sin(t++ / 20.0)).toInt().toShort()
                return n
            }
        })
        loggedIn()
        waitFor { vm.waterfall.filled > 20 }
        val decor = rule.activity.window.decorView
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(shot))
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }.joinToString(" | ")
        println("Station stand-in: $url\nScreen (target/start.png): $texts")
    }
}
