package com.garnofen.ft710android.Network

import okhttp3.OkHttpClient

class CloudApi(private val okHttp: OkHttpClient)
