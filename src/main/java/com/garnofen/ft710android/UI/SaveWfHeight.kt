package com.garnofen.ft710android.UI

import com.garnofen.ft710android.Data.SettingsStore

/** Persists the waterfall height index. */
suspend fun saveWfHeight(settings: SettingsStore, index: Int) = settings.putWfHeight(index)
