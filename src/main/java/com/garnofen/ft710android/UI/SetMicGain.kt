/*
 * Suspends while handing the integer unchecked to the settings store's putMicGain.
 */
package com.garnofen.ft710android.UI

import com.garnofen.ft710android.Data.SettingsStore

suspend fun setMicGain(settings: SettingsStore, value: Int) = settings.putMicGain(value)
