/*
 * Suspends while handing the flag unchecked to the settings store's putKeepScreenOn.
 */
package com.garnofen.ft710android.UI

import com.garnofen.ft710android.Data.SettingsStore

suspend fun setKeepScreenOn(settings: SettingsStore, value: Boolean) = settings.putKeepScreenOn(value)
