package unnamed

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import android.webkit.MimeTypeMap
import java.io.File
import java.io.InputStream

/** Saves pictures into the shared Pictures folder, where the gallery finds them. */
object MediaSaver {

    /** Copies input into a new file (named name, or by the time when null) and has it scanned. */
    fun saveImage(input: InputStream, context: Context, mimeType: String, name: String?): File {
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "jpg"
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        val file = File(dir, name ?: "IMG_${System.currentTimeMillis()}.$extension")
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        MediaScannerConnection.scanFile(context, arrayOf(file.path), arrayOf(mimeType), null)
        return file
    }
}
