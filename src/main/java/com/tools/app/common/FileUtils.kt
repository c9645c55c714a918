package com.tools.app.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.tools.app.AppContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

class FileUtils {
    companion object {
        /**
         * Built on the first download and then shared by every later call.
         */
        private val client by lazy { OkHttpClient() }

        interface DownloadListener {
            fun onProgress(progress: Double)
            fun onSuccess(path: String)
            fun onFailure()
        }

        /**
         * Returns the folder under parent after calling mkdirs, so callers can write into it at
         * once. The mkdirs result is ignored, so a folder that can't be made only shows up as a
         * later write failure.
         */
        private fun dir(parent: File, name: String) = File(parent, name).apply { mkdirs() }

        /** Where a camera capture is written. */
        fun getPhotoPath(context: Context): String =
            File(dir(context.cacheDir, "photo"), "${System.currentTimeMillis()}.jpg").path

        fun getOutputPath(context: Context, name: String): String = File(dir(context.cacheDir, "output"), name).path

        /** Where a kept picture of a saved record lives. */
        fun getSavePath(context: Context, name: String): String = File(dir(context.filesDir, "pictures"), name).path

        /**
         * Gives 0 for a missing path or a directory, so a directory's own length never comes back.
         */
        fun getFileSize(file: File): Long = if (file.isFile) file.length() else 0L

        fun fileSize(file: File): Long = getFileSize(file)

        fun getMimeType(context: Context, uri: Uri): String? = context.contentResolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))

        fun getFileName(context: Context, uri: Uri): String? {
            if (uri.scheme == "file") return uri.lastPathSegment
            return context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        }

        /** The file a file:// Uri names, null for other Uris. */
        fun getPathFromUri(context: Context, uri: Uri): String? =
            uri.path?.takeIf { uri.scheme == "file" && File(it).exists() }

        /** A local path for what the Uri names: the file itself, or a copy in the cache. */
        fun uriToPath(context: Context, uri: Uri): String? = getPathFromUri(context, uri)
            ?: copyToCache(context, uri, getFileName(context, uri) ?: "${System.currentTimeMillis()}.jpg")

        fun decodeFile(path: String): Bitmap? = BitmapFactory.decodeFile(path)

        /**
         * The rotation uses a filtered copy, and createBitmap shifts the turned image back to 0,0.
         * A 90 degree turn of a 400x300 bitmap gives 300x400.
         */
        fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap =
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)

        /** Writes the bitmap as a JPEG where captures go; its path, or null without a bitmap. */
        fun saveBitmap(context: Context, bitmap: Bitmap?): String? = bitmap?.let { b ->
            getPhotoPath(context).also { path -> File(path).outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        }

        /** A new file among the outputs, named by the time, ending in suffix. */
        fun newExportPath(context: Context, suffix: String): String = getOutputPath(context, "export_${System.currentTimeMillis()}$suffix")

        /** Copies what the Uri holds into the cache's document folder; the new path, or null. */
        fun copyToCache(context: Context, uri: Uri, name: String): String? = runCatching {
            // File(name).name keeps only the last part of the given name, so "a/b.pdf" lands as
            // b.pdf in the doc folder. A file already there with that name is overwritten.
            val file = File(dir(context.cacheDir, "doc"), File(name).name)
            // openInputStream may return null, and the !! then throws. runCatching turns that,
            // like any IO error, into a null result.
            context.contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            file.path
        }.getOrNull()

        fun clearDocFiles(context: Context) {
            // Removes every copy made by copyToCache; the next copy makes the folder again through
            // dir.
            File(context.cacheDir, "doc").deleteRecursively()
        }

        /**
         * Uses the app's external files dir when getExternalFilesDir returns one, else internal
         * files. It is worked out on each read, so it follows whether external storage is
         * available.
         */
        val downloadDir: String
            get() = dir(AppContext.getContext().getExternalFilesDir(null) ?: AppContext.getContext().filesDir,
                Environment.DIRECTORY_DOWNLOADS).path

        fun downloadDirName(): String = downloadDir

        fun downloadFile(context: Context, url: String, name: String, listener: DownloadListener) =
            download(context, url, name, listener)

        /** Downloads the url into the download folder as name; the listener is told on the main thread. */
        fun download(context: Context, url: String, name: String, listener: DownloadListener) =
            download(url, File(downloadDir, name), listener)

        /**
         * Every listener call goes through handler.post. Because posts run in order, onSuccess or
         * onFailure always arrives after the progress posts queued before it.
         */
        fun download(url: String, file: File, listener: DownloadListener) {
            val handler = AppContext.mainHandler()
            client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
                // Connection errors and cancelled calls end here, with no file written.
                override fun onFailure(call: Call, e: IOException) {
                    handler.post { listener.onFailure() }
                }

                override fun onResponse(call: Call, response: Response) {
                    // Any throw while reading or writing becomes false, so an interrupted download
                    // still ends in onFailure. The part already written stays on disk.
                    val done = runCatching {
                        response.use {
                            val body = it.body
                            // A non-2xx status or a missing body counts as failure before the file
                            // is touched.
                            if (!it.isSuccessful || body == null) return@runCatching false
                            // This is -1 when the server gives no length; progress is then never
                            // reported, only the final result.
                            val total = body.contentLength()
                            var read = 0L
                            file.parentFile?.mkdirs()
                            body.byteStream().use { input ->
                                file.outputStream().use { output ->
                                    val buffer = ByteArray(8192)
                                    var n = input.read(buffer)
                                    while (n >= 0) {
                                        output.write(buffer, 0, n)
                                        read += n
                                        if (total > 0) {
                                            // The percent is a Double: 4096 of 16384 bytes gives
                                            // 25.0. It is captured in a val, so each post carries
                                            // its own figure and not the running count.
                                            val progress = read * 100.0 / total
                                            handler.post { listener.onProgress(progress) }
                                        }
                                        n = input.read(buffer)
                                    }
                                }
                            }
                            true
                        }
                    }.getOrDefault(false)
                    // There is exactly one final call per download, with the path the bytes were
                    // written to.
                    handler.post { if (done) listener.onSuccess(file.path) else listener.onFailure() }
                }
            })
        }
    }
}
