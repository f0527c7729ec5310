/*
 * Suspends while handing the name unchecked to the settings store's putScopeTheme.
 */
package com.garnofen.ft710android.UI

import com.garnofen.ft710android.Data.SettingsStore

suspend fun setScopeTheme(settings: SettingsStore, name: String) = settings.putScopeTheme(name)
