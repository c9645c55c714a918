// Stand-in for ML Kit's on-device translation engine (com.google.mlkit, which no registry reachable
// here serves), whose models live under com.google.mlkit.translate.models in the no-backup files.
// A model is the offline package the translation stand-in serves: the letters that a, b ... z become
// in its language. Text goes from the source language to English and on to the target.
package com.google.mlkit.translate

import com.tools.app.request.Translator
import java.io.File
import org.json.JSONObject

object OnDeviceTranslator {
    private const val ALPHABET = "abcdefghijklmnopqrstuvwxyz"

    private fun letters(lang: String): String {
        if (lang == "en") return ALPHABET
        val file = File(Translator.modelDir(lang), Translator.MODEL_FILE)
        return JSONObject(file.readText()).getString("letters")
    }

    fun translate(text: String, from: String, to: String): String {
        val source = letters(from)
        val target = letters(to)
        return text.map { c ->
            val i = source.indexOf(c.lowercaseChar())
            when {
                i < 0 -> c
                c.isUpperCase() -> target[i].uppercaseChar()
                else -> target[i]
            }
        }.joinToString("")
    }
}
