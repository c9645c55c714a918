/*
 * Converts picked image URIs to file paths, then passes the collected paths to showImages on the
 * main thread.
 */
package com.tools.app.ui

import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.zenlenor.king.translator.App
import com.tools.app.base.BaseFragment
import com.tools.app.common.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun BaseFragment.collectImages(uriList: List<Uri>) {
    val images = mutableListOf<String>()
    for (imageUri in uriList) {
        FileUtils.uriToPath(
            App.getInstance(),
            imageUri,
        )?.let {
            images.add(it)
        }

        // The size is checked after each add, so up to 13 paths are kept; URIs that yield no path
        // aren't counted.
        if (images.size > 12) {
            break
        }
    }

    // The launch goes through the fragment's lifecycleScope on the main dispatcher.
    lifecycleScope.launch(Dispatchers.Main) {
        showImages(images)
    }
}
