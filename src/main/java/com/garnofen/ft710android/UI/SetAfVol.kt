/*
 * Suspends while handing the integer unchecked to the settings store's putAfVol.
 */
package com.garnofen.ft710android.UI

import com.garnofen.ft710android.Data.SettingsStore

suspend fun setAfVol(settings: SettingsStore, value: Int) = settings.putAfVol(value)
