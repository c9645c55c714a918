package com.tools.app.common

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.tools.app.AppContext

class DownloadReceiver : BroadcastReceiver() {

    private var downloadCallback: ((Long) -> Unit)? = null

    fun setDownloadCallback(callback: ((Long) -> Unit)?) {
        downloadCallback = callback
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Any completed download fires the callback, since its id is never matched against a
        // requested one.
        if (intent?.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
            // A missing id extra yields -1, which is passed on unchecked.
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // The callback is one-shot: it is dropped after the first completed download.
            downloadCallback?.invoke(downloadId)
            downloadCallback = null
        }
    }

    companion object {
        private var instance: DownloadReceiver? = null

        fun getInstance(): DownloadReceiver? {
            return instance
        }

        fun setInstance(receiver: DownloadReceiver?) {
            instance = receiver
        }

        fun registerCallback(callback: ((Long) -> Unit)?) {

            // The shared receiver is created and registered only once.
            if (getInstance() == null) {
                setInstance(DownloadReceiver())
                // A failed registration clears the instance, so the next call registers again.
                try {
                    val context = AppContext.getContext()
                    val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    // The download provider sends this broadcast from outside the app, so the
                    // receiver is exported (Android 14 refuses a receiver that says neither).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(getInstance(), intentFilter, Context.RECEIVER_EXPORTED)
                    } else {
                        context.registerReceiver(getInstance(), intentFilter)
                    }
                } catch (e: Exception) {
                    setInstance(null)
                }
            }
            // A later registration replaces a pending callback; passing null cancels it.
            getInstance()?.setDownloadCallback(callback)
        }
    }
}
