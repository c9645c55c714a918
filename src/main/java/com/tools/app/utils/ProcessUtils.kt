/*
 * Tells the main process from others by comparing the process name with the package name. The name
 * is either given by the caller or looked up.
 */
package com.tools.app.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessUtils {
    /** Whether this process (or the one named) is the app's main one, named as the package. */
    fun isMainProcess(context: Context, processName: String?): Boolean {
        val name = processName ?: currentProcessName(context)
        // An unknown name counts as main, so code guarded by this still runs when the lookup
        // fails.
        return name == null || name == context.packageName
    }

    private fun currentProcessName(context: Context): String? {
        // From Android P the name is read directly; before that, it comes from the running process
        // list, matched by pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }
}
