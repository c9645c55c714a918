/*
 * Loads drawables and text from the app's resources and assets, and deletes files. Text reads go
 * through use, so the stream is closed even when reading throws.
 */
package com.tools.app.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.tools.app.AppContext
import java.io.File

object ResourceUtils {
    /** Whether a cached audio source can be played: a web URL, or a local file that exists. */
    fun isAvailable(path: String?): Boolean =
        !path.isNullOrEmpty() && (path.startsWith("http") || File(path).exists())

    /**
     * The !! throws when no drawable is found for id.
     */
    fun getDrawable(id: Int): Drawable = ContextCompat.getDrawable(AppContext.getContext(), id)!!

    fun readAssetText(context: Context, name: String): String =
        context.assets.open(name).bufferedReader().use { it.readText() }

    fun readRawText(context: Context, id: Int): String =
        context.resources.openRawResource(id).bufferedReader().use { it.readText() }

    fun readRawString(context: Context, id: Int) = readRawText(context, id)

    fun deleteFile(file: File) = file.delete()

    /**
     * Returns false when any part could not be deleted.
     */
    fun deleteRecursively(path: String) = File(path).deleteRecursively()
}
