/*
 * Suspends while handing the integer unchecked to the settings store's putScopeFloor.
 */
package com.garnofen.ft710android.UI

import com.garnofen.ft710android.Data.SettingsStore

suspend fun setScopeFloor(settings: SettingsStore, value: Int) = settings.putScopeFloor(value)
