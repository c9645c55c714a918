/*
 * Tests the database singleton through its DAOs. Text records are saved, paged newest first and
 * filed into favourite folders. V7 records are filtered by type and by a status inside their JSON
 * source. Chat lines are paged by twenties, updated and cleared. A document record's delete also
 * removes its source file. The seed helpers write welcome rows without duplicating them.
 * emptyTables clears every table before each test so rows never carry over.
 */
package com.tools.app.db

import com.tools.app.common.EventLogger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    /**
     * A getter, but it always returns the same singleton instance.
     */
    private val db get() = AppDatabase.getInstance()

    @Before
    fun emptyTables() {
        // The database outlives a test (it is a singleton); the counters in preferences do not.
        db.clearAllTables()
    }

    @Test
    fun textRecordIsSavedPagedAndFavourited() {
        val dao = db.translateDao()
        val first = Translate().apply { source = "你好"; target = "Hello"; createTime = 1000 }
        val second = Translate().apply { source = "谢谢"; target = "Thanks"; createTime = 2000 }
        // saveAndGetId returns the new id, and within a test ids start at 1.
        assertEquals(1L, dao.saveAndGetId(first))
        assertEquals(2L, dao.saveAndGetId(second))
        // Rows come newest first by createTime: 2000, then 1000. The argument is a row offset, not
        // a page index: offset 1 skips "Thanks" and leaves only "Hello".
        assertEquals(listOf("Thanks", "Hello"), dao.getPage(0).map { it.target })
        assertEquals(listOf("Hello"), dao.getPage(1).map { it.target })

        // No folder yet: the default one (id 0); then the newest folder.
        first.favorite(true)
        dao.update(first)
        db.phraseGroupDao().insert(PhraseGroup().apply { category = "Trip" })
        val folder = db.phraseGroupDao().getLatest()!!.id
        second.favorite(true)
        dao.update(second)
        runBlocking {
            assertEquals(listOf("Hello"), dao.getByGroup(0).first().map { it.target })
            assertEquals(listOf("Thanks"), dao.getByGroup(folder).first().map { it.target })
        }
        // The second record's favoriteGroups holds only that newest folder's id.
        assertEquals(setOf(folder), dao.getById(2)!!.favoriteGroups)
        assertEquals(2, dao.count())
    }

    @Test
    fun v7RecordIsFoundByTypeAndStatus() {
        val dao = db.translate7Dao()
        // Builds a record from a type, a man flag (1 by default) and a JSON source that carries
        // the status.
        fun record(type: Int, status: Int, man: Int = 1) = Translate7().also {
            it.type = type
            it.man = man
            it.source = "{\"text\":\"hi\",\"status\":$status}"
        }
        // Five records: type 1 passing; type 2 with status 0; type 2 with man 0; type 3 passing;
        // type 4 passing.
        val image = dao.saveAndGetId(record(1, 1))
        dao.saveAndGetId(record(2, 0))
        dao.saveAndGetId(record(2, 1, man = 0))
        val doc = dao.saveAndGetId(record(3, 1))
        dao.saveAndGetId(record(4, 1))
        // A record must have both status 1 and man 1 to be picked. Both type 2 records fail, so
        // the type 1 and 2 query returns only the image. getActiveRecords also leaves out type 4
        // even though it passes, while homeList returns all five.
        runBlocking {
            assertEquals(listOf(image), dao.getType1And2Records().first().map { it.id })
            assertEquals(listOf(doc), dao.getType3Records().first().map { it.id })
            assertEquals(setOf(image, doc), dao.getActiveRecords().first().map { it.id }.toSet())
            assertEquals(5, dao.homeList().first().size)
        }
        assertEquals(1, dao.getById(image)!!.type)
    }

    @Test
    fun chatLineIsSavedAndPaged() {
        // Writes 21 chat lines with createTime 1000 to 1020.
        val dao = db.voiceTranslationDao()
        repeat(21) { i ->
            dao.save(Chat().apply { source = "line $i"; createTime = 1000L + i })
        }
        val page = dao.loadRecent(0)
        assertEquals(20, page.size)
        assertEquals("line 20", page.first().source)
        assertEquals(listOf("line 0"), dao.loadRecent(20).map { it.source })
        // The 21 lines took ids 1 to 21.
        assertTrue(dao.exists(21))

        val chat = page.first()
        chat.target = "changed"
        // Saving a loaded, edited chat writes the change back: the newest row now reads "changed".
        dao.save(chat)
        assertEquals("changed", dao.loadRecent(0).first().target)
        // clear empties the table, so id 21 no longer exists.
        dao.clear()
        assertFalse(dao.exists(21))
    }

    @Test
    fun documentRecordIsSavedListedAndDeletedWithItsFile() = runBlocking {
        val docs = db.docTranslationDao()
        val source = File(RuntimeEnvironment.getApplication().cacheDir, "a.pdf").apply { writeText("pdf") }
        docs.insertWithTime(DocTranslation().apply { title = "a.pdf"; srcPath = source.path; size = 3 })
        val doc = docs.getAll().first().single()
        assertEquals(3L, doc.size)
        // Deleting by id also removes the file at srcPath: both the row and a.pdf are gone.
        docs.deleteByIdsClearingCache(listOf(doc.id!!))
        assertNull(docs.getById(doc.id!!))
        assertFalse(source.exists())
    }

    @Test
    fun seedHelpersPutInTheWelcomeRows() {
        // Seeding writes three welcome rows with ids 1, 2 and 3, newest first. The first row's
        // target starts with "Welcome to ".
        AppDatabase.seedTranslations(true)
        val rows = db.translateDao().getPage(0)
        assertEquals(listOf(1L, 2L, 3L), rows.map { it.id })
        assertTrue(rows[0].target.startsWith("Welcome to "))
        // The sequence goes on after the seeded ids, and a second run adds nothing.
        assertEquals(3L, EventLogger.getCount("TRANSLATE"))
        // A second run inserts nothing, so the count stays at 3.
        AppDatabase.seedTranslations(true)
        assertEquals(3, db.translateDao().count())

        // The V7 skin seeds a single chat line.
        AppDatabase.seedVoiceTranslations()
        val chats = db.voiceTranslationDao().loadDefaults()
        assertEquals(listOf(1L), chats.map { it.id })
        assertEquals("Please enter English here", chats.single().target)
    }
}
