/*
 * Tests FileUtils' cache copy of a content URI on a plain Application bound through AppContext.
 * The first test registers a byte stream for a URI with the shadow ContentResolver, copies it into
 * the cache, checks the bytes and size, then clears the document files. The second test shows that
 * a URI with no stream gives null rather than a path.
 */
package com.tools.app.common

import android.app.Application
import android.net.Uri
import com.tools.app.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.File

// A plain Application: these jobs need none of App's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileUtilsTest {
    /**
     * A getter, so every use reads the application Robolectric made for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContext.setup(app)
    }

    @Test
    fun contentUriIsCopiedIntoTheCacheAndCleared() {
        // The bytes vary along the file, so a short, padded or reordered copy fails the
        // byte-for-byte compare below.
        val bytes = ByteArray(3000) { (it % 251).toByte() }
        val uri = Uri.parse("content://com.example.docs/document/42")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))

        // The "sub/" folder in the given name is dropped. The copy lands at
        // cacheDir/doc/report.pdf, as the next assert checks.
        val path = FileUtils.copyToCache(app, uri, "sub/report.pdf")!!
        assertEquals(File(app.cacheDir, "doc/report.pdf").path, path)
        assertEquals(bytes.toList(), File(path).readBytes().toList())
        assertEquals(3000L, FileUtils.getFileSize(File(path)))

        FileUtils.clearDocFiles(app)
        assertFalse(File(path).exists())
        // Once the file is gone, getFileSize reports 0 instead of failing.
        assertEquals(0L, FileUtils.getFileSize(File(path)))
    }

    @Test
    fun unreadableUriGivesNoCopy() {
        // No stream is registered for this URI, so it cannot be opened, and copyToCache returns
        // null without throwing.
        assertNull(FileUtils.copyToCache(app, Uri.parse("content://com.example.docs/missing"), "a.pdf"))
    }
}
