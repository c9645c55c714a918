/*
 * Checks LanguageRepository's language lists, which initLanguage builds from data shipped with the
 * app, and the language pair that LanguagePrefs stores. The first test covers the lists for text,
 * images, speech and documents, the grouping the chooser uses, the name map with its offline flag,
 * and the document MIME table. The second test saves, loads and resets the from-language for a
 * numbered slot.
 */
package com.tools.app.common

import android.app.Application
import com.tools.app.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// A plain Application: these jobs need none of App's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LanguageRepositoryTest {

    @Before
    fun setUp() {
        AppContext.setup(RuntimeEnvironment.getApplication())
    }

    @Test
    fun listsByPurposeComeFromTheShippedData() {
        // Loads the shipped data before any list is read.
        LanguageRepository.initLanguage()
        val text = LanguageRepository.textLanguages().map { it.code }
        assertTrue(text.containsAll(listOf("zh", "en", "ja", "ar", "yue")))
        // The chooser groups: the common ones first under their own group, the rest by letter.
        val common = LanguageRepository.commonLanguages
        // The common group has exactly these eight codes, in this order.
        assertEquals(listOf("zh", "en", "ja", "ko", "fr", "de", "es", "ru"), common.map { it.code })
        assertTrue(common.all { it.group == "常" })
        // Sorting the groups must leave the list unchanged. That means rows are already ordered by
        // group, so each group's rows sit together.
        assertEquals(LanguageRepository.textLanguages().map { it.group }.sortedBy { it }, LanguageRepository.textLanguages().map { it.group })
        // Pictures, speech and documents each have their own list.
        assertFalse("ar" in LanguageRepository.imageLanguages().map { it.code })
        assertTrue("ar" in LanguageRepository.voiceLanguages().map { it.code })
        assertFalse("ms" in LanguageRepository.voiceLanguages().map { it.code })
        // The document list has the same codes as the text list, in the same order.
        assertEquals(text, LanguageRepository.documentLanguages().map { it.code })
        // Names and the offline flag; "auto" is known by name too.
        val map = LanguageRepository.languageMap()
        assertEquals("自动检测", map["auto"]?.chineseName)
        assertTrue(map["ja"]!!.isOfflineSupport)
        assertFalse(map["yue"]!!.isOfflineSupport)
        // The map holds every text language plus the extra "auto" entry, so its size is one more
        // than the text list. A repeated code would make it smaller.
        assertEquals(text.size + 1, map.size)
        // A cleared list is read again.
        LanguageRepository.languageList().clear()
        assertEquals(text, LanguageRepository.textLanguages().map { it.code })
        // supportedDocTypes maps a MIME type to a file extension. Here the Word document type
        // gives "docx".
        assertEquals("docx", LanguageRepository.supportedDocTypes()["application/vnd.openxmlformats-officedocument.wordprocessingml.document"])
        // Formats.supportedFormats does not list "pdf".
        assertFalse("pdf" in LanguageRepository.Formats.supportedFormats())
    }

    @Test
    fun thePairIsChineseToEnglishUntilChosenAndAfterAReset() {
        // With nothing saved, slot 0 gives the default pair "zh" to "en".
        assertEquals("zh", LanguagePrefs.loadFromLang(0))
        assertEquals("en", LanguagePrefs.loadToLang(0))
        LanguagePrefs.saveFromLang(1, "ja")
        assertEquals("ja", LanguagePrefs.loadFromLang(1))
        // reset drops the saved choice, so slot 1 falls back to "zh".
        LanguagePrefs.reset()
        assertEquals("zh", LanguagePrefs.loadFromLang(1))
    }
}
