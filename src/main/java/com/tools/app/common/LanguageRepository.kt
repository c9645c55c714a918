/*
 * Loads the language list from a raw JSON resource once into a memory cache, and derives from it
 * the Language2 lists each screen offers. Every list except the common one is rebuilt on each
 * read: the cache is filtered, sorted by indexZh, and each item is grouped under its own indexZh.
 * The common list keeps file order under the default group. Document MIME types map to file
 * suffixes, and suffixes map to icons.
 */
package com.tools.app.common

import com.google.gson.Gson
import com.tools.app.AppContext
import com.tools.app.R
import com.tools.app.db.Language
import com.tools.app.db.Language2
import com.tools.app.db.LanguageList

typealias Languages = LanguageRepository

fun getGson(): Gson = gson()

/** The languages the app offers (res/raw/languages.json), listed by purpose. */
object LanguageRepository {

    // This list is shared and mutable, and languageList hands out this same object, so a caller
    // that adds or removes items changes what every later read sees.
    private val cache = mutableListOf<Language>()

    /** The loaded list; cleared, it is read again on next use. */
    fun languageList(): MutableList<Language> {
        // An empty cache means not loaded, so a file with no entries is read again on every call.
        if (cache.isEmpty()) {
            AppContext.getContext().resources.openRawResource(R.raw.languages).reader().use {
                // A missing "all" array becomes an empty list instead of null.
                cache.addAll(gson().fromJson(it, LanguageList::class.java).all.orEmpty())
            }
        }
        return cache
    }

    fun initLanguage() {
        languageList()
    }

    fun setStartTime(time: Long) {
        EventLogger.startTime = time
    }

    // Groups the language under its own indexZh unless a group is passed.
    private fun Language.toLanguage2(group: String = indexZh) = Language2(zh, code, airplaneSupport, group)

    private fun select(filter: (Language) -> Boolean) =
        languageList().filter(filter).sortedBy { it.indexZh }.map { it.toLanguage2() }

    /** The main languages, under the common group at the head of the chooser. */
    val commonLanguages: List<Language2>
        get() = languageList().filter { it.mainstream }.map { it.toLanguage2(Language2.getDefaultGroup()) }

    /** Text: every language. */
    val allLanguages: List<Language2> get() = select { true }

    /** Pictures. */
    val imageLanguages: List<Language2> get() = select { it.imageSupport }

    /** Speech. */
    val voiceLanguages: List<Language2> get() = select { it.voiceSupport }

    /** Documents: every language. */
    val documentLanguages: List<Language2> get() = allLanguages

    fun commonLanguages() = commonLanguages
    fun textLanguages() = allLanguages
    fun voiceLanguages() = voiceLanguages
    fun imageLanguages() = imageLanguages
    fun documentLanguages() = documentLanguages
    fun getLanguages() = voiceLanguages

    /** Code to language, "auto" included. */
    fun languageMap(): Map<String, Language2> =
        allLanguages.associateBy { it.code } + (Language2.getAuto().code to Language2.getAuto())

    fun pageSize() = 20

    /** Document MIME type to file suffix. */
    fun supportedDocTypes(): Map<String?, String> = Formats.mimeExtensions

    /** The icon of a document by its file suffix. */
    fun iconRes(suffix: String): Int = when (suffix) {
        "pdf" -> R.drawable.ic_doc_pdf
        "doc", "docx" -> R.drawable.ic_doc_word
        "xls", "xlsx" -> R.drawable.ic_doc_excel
        "ppt", "pptx" -> R.drawable.ic_doc_ppt
        else -> R.drawable.ic_doc_file
    }

    object Formats {
        /**
         * The keys are nullable, so a null MIME type, as getMimeType can return, is just a lookup
         * that finds nothing.
         */
        val mimeExtensions: Map<String?, String> = mapOf(
            "application/pdf" to "pdf",
            "application/msword" to "doc",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document" to "docx",
            "application/vnd.ms-excel" to "xls",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" to "xlsx",
            "application/vnd.ms-powerpoint" to "ppt",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation" to "pptx",
        )

        /** The formats shown in the web view (pdf has its own viewer). */
        fun supportedFormats(): Collection<String> = mimeExtensions.values - "pdf"
    }
}
