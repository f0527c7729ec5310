/*
 * Checks session behaviour that has to hold across an activity restart: the saved login token
 * until logout clears it, and the keep-screen-on setting mirrored in the window flag. It also
 * checks that the CQ key stays in step with the station and what the status line shows for the
 * link, RTT, SWR and errors.
 */
package com.garnofen.ft710android

import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SessionTest : AppTest() {
    @Test fun loginKeptUntilLogout() {
        loggedIn()
        restart()
        waitText("14.074.000")
        rule.onNodeWithTag("key退出").performClick()
        waitText("登录")
        assertFalse(vm.state.connected)
        // Logout must empty the stored token, so the next restart lands on the login form.
        assertEquals("", runBlocking { vm.settings.token.first() })
        restart()
        rule.onNodeWithText("登录").assertIsDisplayed()
    }

    /**
     * Infix and binds tighter than !=, so this tests whether the masked bit is set.
     */
    private fun keepOn() = rule.activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0

    private fun toggleKeepOn() {
        rule.onNodeWithTag("key设置").performClick()
        rule.onNodeWithTag("屏幕常亮").performClick()
        rule.onNodeWithText("关闭").performClick()
    }

    @Test fun keepScreenOnSetsWindowFlag() {
        loggedIn()
        toggleKeepOn()
        waitFor { keepOn() }
        restart()
        waitFor { keepOn() }
        toggleKeepOn()
        waitFor { !keepOn() }
    }

    @Test fun cqKeyFollowsStation() {
        loggedIn()
        rule.onNodeWithTag("keyCQ").performClick()
        waitFor { station.cq && vm.state.cq }
        rule.onNodeWithTag("keyCQ").performClick()
        waitFor { !station.cq && !vm.state.cq }
    }

    private fun status() = rule.onNodeWithTag("status").fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()

    @Test fun statusShowsLinkRttSwrAndError() {
        loggedIn()
        rule.onNodeWithTag("keyPTT").performClick()
        // With PTT on, the station sends an SWR 1.3, 50 W reading, which the status must show with
        // one decimal of power.
        waitFor { "RTT" in status() && "SWR 1.3 · 50.0 W" in status() }
        assertTrue(status().startsWith("● 已连接"))
        // This test grants no RECORD_AUDIO permission, so transmitting is expected to report it;
        // the second press turns PTT back off.
        waitText("没有录音权限", substring = true)
        rule.onNodeWithTag("keyPTT").performClick()
    }
}
