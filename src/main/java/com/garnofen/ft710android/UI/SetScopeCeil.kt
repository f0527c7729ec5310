/*
 * Suspends while handing the integer unchecked to the settings store's putScopeCeil.
 */
package com.garnofen.ft710android.UI

import com.garnofen.ft710android.Data.SettingsStore

suspend fun setScopeCeil(settings: SettingsStore, value: Int) = settings.putScopeCeil(value)
