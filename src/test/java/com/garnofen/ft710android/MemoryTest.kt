/*
 * Tests memory slots through their cells: a long press saves the current frequency, a tap recalls
 * it, and the ⋯ manager clears slots; saved memories survive a restart because they live in
 * SettingsStore.
 */
package com.garnofen.ft710android

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Test

class MemoryTest : AppTest() {
    /**
     * Waits until the cell shows the expected text, which means the store write has gone through.
     */
    private fun save(cell: Int, text: String) {
        rule.onNodeWithTag("memCell$cell").performTouchInput { longClick() }
        waitAssert { rule.onNodeWithTag("memCell$cell").assertTextEquals(text) }
    }

    @Test fun saveRecallAndKeepAfterRestart() {
        loggedIn()
        save(0, "14.074")
        vm.setMode("CW")
        vm.setFrequency(7074000)
        waitText("7.074.000")
        // memCell3 holds no memory, so tapping it must leave the station as it is; memCell0 then
        // restores 14074000 in USB.
        rule.onNodeWithTag("memCell3").performClick()
        rule.onNodeWithTag("memCell0").performClick()
        waitFor { station.freq == 14074000L && station.mode == "USB" }
        restart()
        waitText("14.074.000")
        rule.onNodeWithTag("memCell0").assertTextEquals("14.074")
    }

    @Test fun managerClearsSlot() {
        loggedIn()
        save(0, "14.074")
        vm.setFrequency(7074000)
        waitText("7.074.000")
        save(1, "7.074")
        rule.onNodeWithText("⋯").performClick()
        assertEquals(4, rule.onAllNodesWithText("空").fetchSemanticsNodes().size)
        // Clearing slot 0 shifts slot 1's memory down, so cell 0 shows 7.074 and cell 1 its empty
        // label M2, and the count of empty entries rises from 4 to 5.
        rule.onAllNodesWithText("清空")[0].performClick()
        waitAssert { rule.onNodeWithTag("memCell0").assertTextEquals("7.074") }
        rule.onNodeWithTag("memCell1").assertTextEquals("M2")
        assertEquals(5, rule.onAllNodesWithText("空").fetchSemanticsNodes().size)
    }
}
