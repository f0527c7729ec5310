package com.garnofen.ft710android.UI

import com.garnofen.ft710android.Data.SettingsStore

/** Persists the FFT height index. */
suspend fun saveFftHeight(settings: SettingsStore, index: Int) = settings.putFftHeight(index)
