/*
 * Suspends while handing the integer unchecked to the settings store's putMicVol.
 */
package com.garnofen.ft710android.UI

import com.garnofen.ft710android.Data.SettingsStore

suspend fun setMicVol(settings: SettingsStore, value: Int) = settings.putMicVol(value)
