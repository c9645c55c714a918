package com.tools.app

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Holds the application context for code that has none at hand. App.attachBaseContext sets it up
 * with the base context, App.onCreate again with the application itself.
 */
object AppContext {
    lateinit var instance: Context
        private set

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun setup(context: Context) {
        instance = context
    }

    fun getContext(): Context = instance

    fun mainHandler(): Handler = handler
}
