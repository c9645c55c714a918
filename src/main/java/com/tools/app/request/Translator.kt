/*
 * Declares the translation jobs that each backend implements. It gives every backend the same
 * package check and download queue, both backed by files under the no-backup directory and by
 * ApiTranslator.
 */
package com.tools.app.request

import android.net.Uri
import com.tools.app.AppContext
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * What the screens call on `translator`: text, speech, picture and document translation, and the
 * offline language packages. A package is the folder en_<code> under the no-backup files, the one
 * OfflineManagePage deletes; English needs none.
 */
interface Translator {

    fun translateText(text: String, from: String, to: String, listener: TextTranslateListener)

    fun translateSpeech(path: String, from: String, to: String, listener: SpeechTranslateListener)

    fun translateImage(path: String, from: String, to: String, listener: TranslationResultListener)

    fun translateDocument(uri: Uri, path: String, from: String, to: String, callback: DocTranslateBase)

    /** Cancels the requests in flight; their listeners hear nothing more. */
    fun release()

    /**
     * Only the presence of model.json counts, so an empty folder is not an installed package.
     */
    suspend fun isInstalled(lang: String): Boolean = withContext(Dispatchers.IO) {
        lang == "en" || File(modelDir(lang), MODEL_FILE).exists()
    }

    /** Runs a task made by ApiTranslator.download in the background; the task is tagged with [lang]. */
    fun enqueue(lang: String, task: TranslateTask) {
        // The tag must be set before run, because isDownloading and cancel find tasks by it.
        task.tag = lang
        ApiTranslator.run(task)
    }

    companion object {
        const val MODEL_FILE = "model.json"

        /**
         * For fr this is en_fr inside com.google.mlkit.translate.models.
         */
        fun modelDir(lang: String) =
            File(AppContext.instance.noBackupFilesDir, "com.google.mlkit.translate.models/en_$lang")
    }
}
