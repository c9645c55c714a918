/*
 * Each uri is named by its own file name or, failing that, by a name built from the time and its
 * index, so two unnamed pictures in one pick get different names. Copies run one after another in
 * uri order.
 */
package com.tools.app.v7ui.activity

import android.net.Uri
import com.tools.app.common.FileUtils
import com.zenlenor.king.translator.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies the picked pictures into the cache (on the caller's IO dispatcher), then sends the
 * copies for translation on the main thread. A picture that cannot be copied is left out.
 */
class ImagesPickedTask(
    private val uris: List<Uri>,
    private val fragment: MainFragment7
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val paths = ArrayList<String>()
        uris.forEachIndexed { index, uri ->
            val name = FileUtils.getFileName(App.getInstance(), uri) ?: "image_${System.currentTimeMillis()}_$index.jpg"
            FileUtils.copyToCache(App.getInstance(), uri, name)?.let { paths.add(it) }
        }
        // If every copy failed, the fragment is not called at all.
        if (paths.isEmpty()) return
        // The fragment is called on the main thread once, with all copied paths and the source tag
        // "album".
        withContext(Dispatchers.Main) {
            fragment.prepareImageTranslate(paths, "album")
        }
    }
}
