/*
 * Builds the app's shared object graph once. It creates a main-thread coroutine scope and one HTTP
 * client, which the auth, recordings, cloud and connection clients all use. It then builds the
 * audio, spectrum, PTT and settings objects, and finally the MainViewModel that receives them all.
 * Callbacks handed to these objects reach the view model through a lateinit local, so none may
 * fire before it is assigned near the end of assemble. Stored settings are then streamed into the
 * view model and spectrum processor for as long as the scope lives.
 */
package com.garnofen.ft710android.App

import com.garnofen.ft710android.Audio.RxAudioPlayer
import com.garnofen.ft710android.Audio.TxAudioCapture
import com.garnofen.ft710android.Data.SettingsStore
import com.garnofen.ft710android.Network.AuthApi
import com.garnofen.ft710android.Network.CloudApi
import com.garnofen.ft710android.Network.ConnectionManager
import com.garnofen.ft710android.Network.RecordingsApi
import com.garnofen.ft710android.PTT.PTTManager
import com.garnofen.ft710android.Spectrum.SpectrumProcessor
import com.garnofen.ft710android.ViewModel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Very small manual DI: wires shared objects into MainViewModel via its factory.
 */
object ServiceLocator {

    /**
     * Set only by assemble; reading it before assemble runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var authApi: AuthApi

    /** Supplies the shared MainViewModel */
    lateinit var vmFactory: () -> MainViewModel

    fun assemble() {
        // SupervisorJob keeps one failing collector from cancelling the others. Main.immediate
        // runs work at once when already on the main thread.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

        val okHttp  = AuthApi.selfSignedOkHttpClient()
        authApi     = AuthApi(okHttp)

        // Use lateinit var so callbacks can safely reference `vm` before assignment.
        lateinit var vm: MainViewModel

        val rxPlayer  = RxAudioPlayer()
        // Each Opus frame captured for transmit is sent as binary over the connection; this relies
        // on vm being assigned before capture starts.
        val txCapture = TxAudioCapture(FT710App.instance) { opusFrame ->
            vm.connectionManager.sendTxAudioBinary(opusFrame)
        }
        txCapture.onError = { msg -> vm.showError(msg) }
        val spectrum  = SpectrumProcessor()

        val recordingsApi = RecordingsApi(okHttp)
        val cloudApi      = CloudApi(okHttp)

        val conn = ConnectionManager(
            okHttp         = okHttp,
            scope          = scope,
            onEvent        = { vm.onWsEvent(it) },
            onAudioRx      = { vm.onAudioRxFrame(it) },
            onSpectrum     = { vm.onSpectrumFrame(it) },
            onCat          = { },
            onAtrEvent     = { vm.onAtrEvent(it) },
            onConnected    = { vm.onConnectionChange(it) },
            onAudioRxState = { vm.onAudioRxChange(it) },
            onListenOnly   = { vm.onListenOnly() }
        )

        // Starts or stops the foreground service whenever background receive becomes active or
        // inactive.
        val bgRxController = MainViewModel.BackgroundRxController { active ->
            val app = FT710App.instance
            if (active) RxForegroundService.start(app) else RxForegroundService.stop(app)
        }

        // PTT reaches the radio only through conn and txCapture; getTxStatus reads the view
        // model's state at call time, not at wiring time.
        val pttmgr = PTTManager(
            sendSetPtt     = { on -> conn.sendSet("ptt", on) },
            sendTxAudioS   = { conn.sendTxAudioText("s:") },
            sendHeartbeat  = { conn.sendHeartbeat() },
            startTxCapture = { txCapture.start() },
            stopTxCapture  = { txCapture.stop() },
            getTxStatus    = { vm.state.txStatus },
            isRadioConnected = { conn.isRadioConnected },
            onTxStarted    = { }
        )

        val settings = SettingsStore(FT710App.instance)

        // Assign the lateinit var — callbacks above can now reference `vm` safely
        vm = MainViewModel(
            authApi          = authApi,
            conn             = conn,
            rxPlayer         = rxPlayer,
            txCapture        = txCapture,
            spectrum         = spectrum,
            playbackManager  = null,
            pttMgr           = pttmgr,
            scope            = scope,
            recordingsApi    = recordingsApi,
            cloudApi         = cloudApi,
            bgRxController   = bgRxController,
            settings         = settings
        )
        // Returns the same instance on every call, so all callers share one view model.
        vmFactory = { vm }

        // ── Apply stored volumes and prefs from SettingsStore ────────────────
        scope.launch { settings.afVol.collect      { vm.setAfVol(it) } }
        scope.launch { settings.micVol.collect     { vm.setMicVol(it) } }
        scope.launch { settings.micGain.collect    { vm.setSavedMicGain(it) } }
        scope.launch { settings.backgroundRx.collect { vm.setBackgroundRxPref(it) } }
        // Scope floor, ceiling and profile bypass the view model and are written straight into the
        // spectrum processor's fields.
        scope.launch { settings.scopeFloor.collect { spectrum.floor = it } }
        scope.launch { settings.scopeCeil.collect  { spectrum.ceil = it } }
        scope.launch { settings.scopeProfile.collect { spectrum.profile = it } }
    }
}
