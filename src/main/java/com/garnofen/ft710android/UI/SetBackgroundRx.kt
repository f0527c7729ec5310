/*
 * Suspends while handing the flag unchecked to the settings store's putBackgroundRx.
 */
package com.garnofen.ft710android.UI

import com.garnofen.ft710android.Data.SettingsStore

suspend fun setBackgroundRx(settings: SettingsStore, value: Boolean) = settings.putBackgroundRx(value)
