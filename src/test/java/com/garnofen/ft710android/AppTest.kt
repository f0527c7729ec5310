/*
 * Base class for the Robolectric UI tests: each test gets its own station server with the user op,
 * a MainActivity under a Compose rule, and helpers to log in, restart the app and poll for
 * conditions. Because the station answers on its own threads, tests wait by polling with waitFor
 * rather than by Compose idling alone. tearDown logs out, clears the shared settings store and
 * closes the station, so the next test starts logged out with defaults.
 */
package com.garnofen.ft710android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import com.garnofen.ft710android.App.MainActivity
import com.garnofen.ft710android.App.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Runs MainActivity against a StationServer; the shared DataStore is emptied after each test. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    val station = StationServer("op", "secret")
    /**
     * Started when the test instance is built, before the rule launches the activity.
     */
    val url = station.start()
    /**
     * A getter, so after restart it returns the view model from the reassembled ServiceLocator.
     */
    val vm get() = ServiceLocator.vmFactory()

    @After fun tearDown() {
        vm.logout()
        // runBlocking waits for the clear, so the next test cannot find this test's token and
        // reconnect at startup.
        runBlocking { vm.settings.store.edit { it.clear() } }
        station.close()
    }

    fun login(password: String = "secret") {
        // The form fields are found by test tags that match their labels.
        rule.onNodeWithTag("服务器").performTextReplacement(url)
        rule.onNodeWithTag("用户").performTextInput("op")
        rule.onNodeWithTag("密码").performTextInput(password)
        rule.onNodeWithText("登录").performClick()
    }

    /** A new ServiceLocator and a new MainActivity, as after a restart of the app. */
    fun restart() {
        // The old model is captured before assemble replaces it, then logged out to close its
        // connection, and the activity is recreated so it binds to the new one.
        val old = vm
        ServiceLocator.assemble()
        old.logout()
        rule.activityRule.scenario.recreate()
    }

    /**
     * The display of 14.074.000, the station's starting frequency, shows that login and the first
     * state message both went through.
     */
    fun loggedIn() { login(); waitText("14.074.000") }

    /** Waits in real time: the station's messages come from other threads. */
    fun waitFor(cond: () -> Boolean) {
        // A 10 s limit; waitForIdle lets pending composition run before each check, and the 20 ms
        // sleep gives the station's threads time.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            rule.waitForIdle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * Turns an assertion into a condition that is retried until it stops throwing.
     */
    fun waitAssert(check: () -> Unit) = waitFor { runCatching(check).isSuccess }

    fun waitText(text: String, substring: Boolean = false) =
        waitFor { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
}
