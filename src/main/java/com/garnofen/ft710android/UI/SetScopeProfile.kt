/*
 * Suspends while handing the name unchecked to the settings store's putScopeProfile.
 */
package com.garnofen.ft710android.UI

import com.garnofen.ft710android.Data.SettingsStore

suspend fun setScopeProfile(settings: SettingsStore, name: String) = settings.putScopeProfile(name)
