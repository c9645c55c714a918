package com.tools.app.common

import com.tools.app.waitFor
import android.app.Application
import android.net.Uri
import com.sun.net.httpserver.HttpServer
import com.tools.app.App2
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
import java.net.InetSocketAddress

// A plain Application: these jobs need none of App's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileUtilsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        App2.setup(app)
    }

    @Test
    fun contentUriIsCopiedIntoTheCacheAndCleared() {
        val bytes = ByteArray(3000) { (it % 251).toByte() }
        val uri = Uri.parse("content://com.example.docs/document/42")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))

        val path = FileUtils.copyToCache(app, uri, "sub/report.pdf")!!
        assertEquals(File(app.cacheDir, "doc/report.pdf").path, path)
        assertEquals(bytes.toList(), File(path).readBytes().toList())
        assertEquals(3000L, FileUtils.getFileSize(File(path)))

        FileUtils.clearDocFiles(app)
        assertFalse(File(path).exists())
        assertEquals(0L, FileUtils.getFileSize(File(path)))
    }

    @Test
    fun downloadReportsProgressThenTheFileAndFailsOnAMissingOne() {
        val body = ByteArray(50_000) { (it % 7).toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/doc.pdf") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.createContext("/gone.pdf") { exchange ->
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            val events = mutableListOf<String>()
            var lastProgress = 0.0
            val listener = object : FileUtils.Companion.DownloadListener {
                override fun onProgress(progress: Double) {
                    lastProgress = progress
                }
                override fun onSuccess(path: String) { events += "ok:$path" }
                override fun onFailure() { events += "fail" }
            }
            FileUtils.download(app, "$base/doc.pdf", "doc.pdf", listener)
            waitFor { events.any { it.startsWith("ok:") } }
            val file = File(FileUtils.downloadDir, "doc.pdf")
            assertEquals("ok:${file.path}", events.last())
            assertEquals(100.0, lastProgress, 0.001)
            assertEquals(body.toList(), file.readBytes().toList())

            events.clear()
            FileUtils.download(app, "$base/gone.pdf", "gone.pdf", listener)
            waitFor { events.isNotEmpty() }
            assertEquals(listOf("fail"), events)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun unreadableUriGivesNoCopy() {
        assertNull(FileUtils.copyToCache(app, Uri.parse("content://com.example.docs/missing"), "a.pdf"))
    }
}
