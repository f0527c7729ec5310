/*
 * Checks that spectrum frames from the station reach the waterfall image in the chosen palette and
 * scaling, and that scope settings apply both at once and after a restart. Without the UI, it also
 * checks the row processor's floor-to-ceiling mapping and averaging, and the ring buffer's index
 * arithmetic.
 */
package com.garnofen.ft710android

import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.unit.dp
import com.garnofen.ft710android.Spectrum.SpectrumProcessor
import com.garnofen.ft710android.Spectrum.WaterfallRing
import com.garnofen.ft710android.UI.palette
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class SpectrumTest : AppTest() {
    /**
     * The newest row sits just before head in the ring, so with head 0 and capacity 10 it is row
     * 9.
     */
    private fun newest(x: Int) = vm.waterfall.let { it.image().asAndroidBitmap().getPixel(x, (it.head + it.capacity - 1) % it.capacity) }

    private fun waitPixel(x: Int, color: Int) = waitFor { vm.waterfall.filled > 0 && newest(x) == color }

    // The station's peak (200) sits at bin freq / 1000 % 256 = 250; its noise lies in 20..49.
    @Test fun waterfallShowsStationRows() {
        loggedIn()
        waitPixel(250, palette("classic")[200])
        assertEquals(palette("classic")[vm.spectrumRows.last()[0]], newest(0))
    }

    @Test fun scopeSettingsApplyAtOnceAndAtStart() {
        loggedIn()
        rule.onNodeWithTag("key设置").performClick()
        rule.onNodeWithTag("FLOOR").performSemanticsAction(SemanticsActions.SetProgress) { it(100f) }
        rule.onNodeWithTag("CEIL").performSemanticsAction(SemanticsActions.SetProgress) { it(250f) }
        rule.onNodeWithText("gray").performClick()
        rule.onNodeWithText("120").performClick()
        rule.onNodeWithText("200").performClick()
        rule.onNodeWithText("关闭").performClick()
        repeat(2) {
            // With floor 100 and ceil 250, the peak 200 maps to (200 − 100) / 150 × 255 = 170,
            // while noise below the floor maps to 0.
            waitPixel(250, palette("gray")[170])
            assertEquals(palette("gray")[0], newest(0))
            waitAssert {
                rule.onNodeWithTag("spectrum").assertHeightIsEqualTo(120.dp)
                rule.onNodeWithTag("waterfall").assertHeightIsEqualTo(200.dp)
            }
            restart()
            waitText("14.074.000")
        }
    }

    @Test fun processorMapsFloorToCeilAndAverages() {
        val p = SpectrumProcessor(keep = 2)
        p.floor = 50; p.ceil = 150
        val first = p.process(byteArrayOf(0, 100, -1)).last()
        // 0 is below the floor and gives 0; 100 is halfway, so 127.5 truncates to 127; byte -1
        // reads as 255, above the ceiling, so it gives 255.
        assertArrayEquals(intArrayOf(0, 127, 255), first)
        p.profile = "avg"
        val rows = p.process(byteArrayOf(-1, -1, -1))
        // The all-255 row averaged with the previous row gives (0 + 255) / 2 = 127 and (127 + 255)
        // / 2 = 191. The earlier row stays as the same object, and keep = 2 caps the list at two
        // rows.
        assertArrayEquals(intArrayOf(127, 191, 255), rows.last())
        assertSame(first, rows[0])
        assertEquals(2, p.process(byteArrayOf(0)).size)
    }

    @Test fun ringOrderAndFreshRows() {
        // Both results fit (first − second + third) % third: 2 − 5 + 10 = 7, and 2 − 10 + 10 = 2.
        assertEquals(7, WaterfallRing.firstRingIndex(2, 5, 10))
        assertEquals(2, WaterfallRing.firstRingIndex(2, 10, 10))
        // From 7 in a ring of 10, five rows split into 3 up to the end and 2 wrapped to the start;
        // from 0 nothing wraps.
        assertEquals(3 to 2, WaterfallRing.segments(7, 5, 10))
        assertEquals(5 to 0, WaterfallRing.segments(0, 5, 10))
        val a = IntArray(1)
        val b = IntArray(1)
        assertEquals(2, WaterfallRing.newRowCount(listOf(a), listOf(a, b, IntArray(1))))
        assertEquals(0, WaterfallRing.newRowCount(listOf(a, b), listOf(a, b)))
    }
}
