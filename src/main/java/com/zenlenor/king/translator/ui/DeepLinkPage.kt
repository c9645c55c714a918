/*
 * Receives a document URI from a view or share intent and copies it into the cache under a
 * resolved or generated file name. It forwards the cached file with the intent's MIME type to
 * MainPage in debug mode, or to SplashPage otherwise. The activity finishes in every path.
 */
package com.zenlenor.king.translator.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.zenlenor.king.translator.App
import com.tools.app.base.BaseActivity
import com.tools.app.common.EventLogger
import com.tools.app.common.FileUtils
import com.tools.app.common.LanguageRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DeepLinkPage : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("DeepLink", "deepLink scheme=${intent?.scheme} uri=${intent?.data} type=${intent?.type}")
        // With no document URI (the data, or a share's stream) there is nothing to open, so the
        // page just finishes.
        (intent?.data ?: intent?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))?.let { uri ->
            MainScope().launch(Dispatchers.Main) {
                // Any exception during the copy or the launch ends the page through onFailure.
                runCatching {
                    val app = App.getInstance()
                    // When no path is resolved, the name is a fixed prefix, the current time in ms
                    // and the extension mapped from the MIME type, which is empty if unmapped.
                    val file: String = FileUtils.getPathFromUri(app, uri) ?: ("文档" + System.currentTimeMillis() + "." + LanguageRepository.Formats.mimeExtensions[intent?.type].orEmpty())
                    val cache = FileUtils.copyToCache(app, uri, file)
                    Log.e("DeepLink", "copy to cache : $cache")
                    // A null cache result skips navigation, but the page still finishes.
                    cache?.let {
                        if (EventLogger.isDebugMode()) {
                            MainPage.start(app, Uri.fromFile(File(cache)), intent?.type)
                        } else {
                            SplashPage.launcher.start(app, Uri.fromFile(File(cache)), intent?.type)
                        }
                    }
                    finish()
                }.onFailure { finish() }
            }
        } ?: finish()
    }
}
