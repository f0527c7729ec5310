/*
 * Checks that a correct login shows the station's frequency and the main screen, and that a wrong
 * password shows the login error while the form stays on screen.
 */
package com.garnofen.ft710android

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class LoginTest : AppTest() {
    @Test fun loginShowsStationFrequency() {
        loggedIn()
        rule.onNodeWithTag("secHeader").assertIsDisplayed()
    }

    @Test fun wrongPasswordShowsErrorAndKeepsForm() {
        login("wrong")
        waitText("登录失败", substring = true)
        rule.onNodeWithText("登录").assertIsDisplayed()
    }
}
