/*
 * Joins the texts with newlines and writes them on the IO dispatcher, replacing any file at the
 * path. An empty list writes an empty file.
 */
package com.tools.app.common

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TextExporter {
    /** Writes the texts, one after another on their own lines, into the file at path. */
    suspend fun export(texts: List<String>, path: String) = withContext(Dispatchers.IO) {
        File(path).writeText(texts.joinToString("\n"))
    }
}
