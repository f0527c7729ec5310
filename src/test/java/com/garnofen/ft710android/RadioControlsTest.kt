/*
 * Tests the frequency entry, band picker and mode picker against the station, checking both the
 * station's recorded value and the displayed text.
 */
package com.garnofen.ft710android

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test

class RadioControlsTest : AppTest() {
    @Test fun frequencyInputSetsStationOrShowsError() {
        loggedIn()
        rule.onNodeWithTag("freqBezel").performClick()
        // Letters, empty and negative input each show the parse error and send nothing, so the
        // station stays at 14074000.
        for (bad in listOf("abc", "", "-1")) {
            rule.onNode(hasSetTextAction()).performTextReplacement(bad)
            rule.onNodeWithText("确定").performClick()
            rule.onNodeWithText("无法解析该频率").assertIsDisplayed()
        }
        assertEquals(14074000L, station.freq)
        // 7.074 typed as MHz becomes 7074000 Hz on the station and shows as 7.074.000.
        rule.onNode(hasSetTextAction()).performTextReplacement("7.074")
        rule.onNodeWithText("确定").performClick()
        waitText("7.074.000")
        assertEquals(7074000L, station.freq)
    }

    @Test fun bandPickerSetsBand() {
        loggedIn()
        rule.onNodeWithTag("keyBAND").performClick()
        rule.onNodeWithText("40m", substring = true).performClick()
        // Choosing 40m moves the station to 7.000.000, and the band key then shows 40m.
        waitText("7.000.000")
        assertEquals("40m", station.band)
        rule.onNodeWithTag("keyBAND").assertTextEquals("40m")
    }

    @Test fun modePickerSetsMode() {
        loggedIn()
        rule.onNodeWithTag("keyMODE").performClick()
        rule.onNodeWithText("CW").performClick()
        waitFor { station.mode == "CW" && vm.state.mode == "CW" }
        rule.onNodeWithTag("keyMODE").assertTextEquals("CW")
    }
}
