package com.garnofen.ft710android.App

import android.app.Application

class FT710App : Application() {
    companion object {
        lateinit var instance: FT710App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ServiceLocator.assemble()
    }
}
