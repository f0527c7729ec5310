package com.garnofen.ft710android.Data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

private val Context.dataStore by preferencesDataStore("settings")

/** The app's persisted preferences, one DataStore for all of them. */
class SettingsStore(context: Context) {
    val store = context.applicationContext.dataStore
    private val MEM = stringPreferencesKey("memories")
    private val SERVER = stringPreferencesKey("server")
    private val TOKEN = stringPreferencesKey("token")

    private fun <T> get(key: Preferences.Key<T>, def: T): Flow<T> = store.data.map { it[key] ?: def }
    /** Not cancelled with the dialog that asks for it: DataStore runs the edit in the caller's context. */
    private suspend fun <T> put(key: Preferences.Key<T>, value: T) { withContext(NonCancellable) { store.edit { it[key] = value } } }

    val afVol = get(intPreferencesKey("afVol"), 80)
    val micVol = get(intPreferencesKey("micVol"), 80)
    val micGain = get(intPreferencesKey("micGain"), 50)
    val backgroundRx = get(booleanPreferencesKey("backgroundRx"), false)
    val keepScreenOn = get(booleanPreferencesKey("keepScreenOn"), false)
    val scopeFloor = get(intPreferencesKey("scopeFloor"), 0)
    val scopeCeil = get(intPreferencesKey("scopeCeil"), 255)
    val scopeProfile = get(stringPreferencesKey("scopeProfile"), "plain")
    val scopeTheme = get(stringPreferencesKey("scopeTheme"), "classic")
    val fftHeight = get(intPreferencesKey("fftHeight"), 1)
    val wfHeight = get(intPreferencesKey("wfHeight"), 1)
    val memories = get(MEM, "[]").map { Json.decodeFromString<List<MemoryChannel>>(it) }
    val server = get(SERVER, "")
    val token = get(TOKEN, "")

    suspend fun putAfVol(v: Int) = put(intPreferencesKey("afVol"), v)
    suspend fun putMicVol(v: Int) = put(intPreferencesKey("micVol"), v)
    suspend fun putMicGain(v: Int) = put(intPreferencesKey("micGain"), v)
    suspend fun putBackgroundRx(v: Boolean) = put(booleanPreferencesKey("backgroundRx"), v)
    suspend fun putKeepScreenOn(v: Boolean) = put(booleanPreferencesKey("keepScreenOn"), v)
    suspend fun putScopeFloor(v: Int) = put(intPreferencesKey("scopeFloor"), v)
    suspend fun putScopeCeil(v: Int) = put(intPreferencesKey("scopeCeil"), v)
    suspend fun putScopeProfile(v: String) = put(stringPreferencesKey("scopeProfile"), v)
    suspend fun putScopeTheme(v: String) = put(stringPreferencesKey("scopeTheme"), v)
    suspend fun putFftHeight(v: Int) = put(intPreferencesKey("fftHeight"), v)
    suspend fun putWfHeight(v: Int) = put(intPreferencesKey("wfHeight"), v)
    suspend fun putMemories(v: List<MemoryChannel>) = put(MEM, Json.encodeToString(v))
    suspend fun putCredentials(server: String, token: String) = store.edit { it[SERVER] = server; it[TOKEN] = token }
    suspend fun clearCredentials() = store.edit { it.remove(SERVER); it.remove(TOKEN) }
}
