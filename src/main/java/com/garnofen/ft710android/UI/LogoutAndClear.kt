/*
 * Logs out through the view model, clears saved credentials, then invokes the callback last.
 */
package com.garnofen.ft710android.UI

import com.garnofen.ft710android.Data.SettingsStore
import com.garnofen.ft710android.ViewModel.MainViewModel

suspend fun logoutAndClear(vm: MainViewModel, settings: SettingsStore, onLoggedOut: () -> Unit) {
    vm.logout()
    settings.clearCredentials()
    onLoggedOut()
}
