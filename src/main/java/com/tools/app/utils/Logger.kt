/*
 * start only sets the crash folder; until it runs, logCrash writes to logcat alone. info and debug
 * are aliases of log and d.
 */
package com.tools.app.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import java.io.File

/**
 * The app's log: lines go to logcat under the tag "Translator"; crashes are also written to
 * files/crash once start has named that folder.
 */
object Logger {
    private const val TAG = "Translator"
    /**
     * Null until start runs.
     */
    private var crashDir: File? = null

    @JvmStatic
    fun start(context: Context) {
        crashDir = File(context.filesDir, "crash")
    }

    @JvmStatic
    fun log(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun info(msg: String) = log(msg)

    @JvmStatic
    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun debug(msg: String) = d(msg)

    @JvmStatic
    fun logLifecycle(event: String, activity: Activity) {
        Log.d(TAG, "$event ${activity.javaClass.simpleName}")
    }

    @JvmStatic
    fun logCrash(stackInfo: String) {
        Log.e(TAG, stackInfo)
        crashDir?.let {
            // mkdirs creates the folder on the first crash, and each crash gets its own file named
            // by the current millisecond.
            it.mkdirs()
            // writeText replaces the file's contents and writes them in UTF-8.
            File(it, "crash_${System.currentTimeMillis()}.txt").writeText(stackInfo)
        }
    }
}

/**
 * Top-level shortcuts: log writes at info level, logDebug at debug level.
 */
fun log(msg: String) = Logger.log(msg)

fun logDebug(msg: String) = Logger.d(msg)
