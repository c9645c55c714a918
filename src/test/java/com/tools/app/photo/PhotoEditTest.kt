package com.tools.app.photo

import com.tools.app.allTexts
import com.tools.app.waitFor
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.binding.OcrModuleBinding
import bean.ImageBean
import com.tools.app.R
import com.tools.app.SaveEvent
import com.tools.app.common.gson
import com.tools.app.db.AppDatabase
import com.tools.app.db.PicTranslation
import com.tools.app.flowbus.FlowBus
import com.tools.app.request.TranslationResult
import com.tools.app.translate.OcrPicTranslateModule
import com.zenlenor.king.translator.ex.activity.BigPicturePage
import com.zenlenor.king.translator.ex.activity.CameraV7Page
import com.zenlenor.king.translator.ex.activity.CaptureResultPage
import com.zenlenor.king.translator.ex.activity.CropPicturePage
import com.zenlenor.king.translator.ui.PicTranslateResultPage
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.translate.TranslateServer

@RunWith(RobolectricTestRunner::class)
class PhotoEditTest {
    private lateinit var server: TranslateServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TranslateServer().start()
        // FileProvider keeps the folders of the first test that used it; every test here has new ones.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The database outlives a test in this runner's class loader.
        AppDatabase.getInstance().picTranslationDao().deleteAll()
    }

    @After
    fun tearDown() {
        server.close()
    }

    /** A picture whose left half is red and right half blue. */
    private fun picture(name: String, width: Int, height: Int): File =
        File(app.cacheDir, name).also { file ->
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            for (x in 0 until width) for (y in 0 until height) bitmap.setPixel(x, y, if (x < width / 2) 0xFFFF0000.toInt() else 0xFF0000FF.toInt())
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    private fun dialogTexts() = (ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup).allTexts()

    @Test
    fun cropPageReturnsTheEditedPicturesAndLanguages() {
        val a = picture("a.png", 200, 100)
        val b = picture("b.png", 60, 40)
        val page = Robolectric.buildActivity(CropPicturePage::class.java,
            CropPicturePage.createIntent(app, arrayListOf(a.path, b.path), "en", "fr")).setup().get()
        assertEquals("1/2", page.view<TextView>(R.id.image_count).text.toString())

        // Page 1: turned a quarter and cropped to the frame.
        page.view<View>(R.id.rotate_button).performClick()
        page.view<View>(R.id.crop_text).performClick()
        assertEquals(app.getString(R.string.crop_text_cancel), page.view<TextView>(R.id.crop_text).text.toString())
        // Page 2: mirrored.
        page.view<ViewPager2>(R.id.view_pager).setCurrentItem(1, false)
        assertEquals("2/2", page.view<TextView>(R.id.image_count).text.toString())
        assertEquals(app.getString(R.string.crop_text), page.view<TextView>(R.id.crop_text).text.toString())
        page.view<View>(R.id.flip_button).performClick()

        page.view<View>(R.id.done_button).performClick()
        val result = shadowOf(page).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals("en", result.getStringExtra("fromLang"))
        assertEquals("fr", result.getStringExtra("toLang"))
        val list = result.getStringArrayListExtra("resultList")!!
        val first = BitmapFactory.decodeFile(list[0])
        assertEquals(80, first.width)
        assertEquals(160, first.height)
        // Mirrored: a new picture of the same size.
        assertTrue(list[1] != b.path)
        assertEquals(60, BitmapFactory.decodeFile(list[1]).width)

        // The language button alone returns the languages without pictures.
        val again = Robolectric.buildActivity(CropPicturePage::class.java,
            CropPicturePage.createIntent(app, arrayListOf(a.path), "de", "ja")).setup().get()
        assertEquals(View.GONE, again.view<View>(R.id.image_count).visibility)
        again.view<View>(R.id.confirm_button).performClick()
        assertFalse(shadowOf(again).resultIntent.hasExtra("resultList"))
        assertEquals("ja", shadowOf(again).resultIntent.getStringExtra("toLang"))
    }

    @Test
    fun captureResultTranslatesIntoTheResultPageWhichShowsSavesAndShares() {
        val a = picture("c.png", 200, 100)
        val intent = Intent(app, CaptureResultPage::class.java).putExtra("uri", arrayListOf(a.path))
            .putExtra("srcLang", "en").putExtra("dstLang", "fr").putExtra("fromPage", "CAMERA")
        val capture = Robolectric.buildActivity(CaptureResultPage::class.java, intent).setup().get()
        capture.view<View>(R.id.translate_button).performClick()
        assertEquals(View.VISIBLE, capture.view<View>(R.id.scaning).visibility)
        var next: Intent? = null
        waitFor { shadowOf(capture).nextStartedActivity?.also { next = it } != null }
        assertTrue(capture.isFinishing)
        assertEquals(View.GONE, capture.view<View>(R.id.scaning).visibility)

        val result = Robolectric.buildActivity(PicTranslateResultPage::class.java, next).setup().get()
        val shown = ((result.view<ViewGroup>(R.id.result_content).getChildAt(0) as ViewGroup).getChildAt(0) as ImageView)
        val pasted = (shown.drawable as BitmapDrawable).bitmap
        assertEquals(0xFFFFFFFF.toInt(), pasted.getPixel(100, 50))

        result.view<View>(R.id.toggle_button).performClick()
        val text = result.view<ViewGroup>(R.id.result_content).allTexts()
        assertTrue(text, text.contains("picture of 200 by 100 pixels"))
        assertTrue(text, text.contains(TranslateServer.translate("picture of 200 by 100 pixels", "en", "fr")))

        // Save image and share text each send a file.
        result.view<View>(R.id.save_image_button).performClick()
        waitFor { shadowOf(result).peekNextStartedActivity()?.action == Intent.ACTION_SEND }
        shadowOf(result).nextStartedActivity
        result.view<View>(R.id.share_button).performClick()
        waitFor { shadowOf(result).peekNextStartedActivity()?.action == Intent.ACTION_SEND }

        FlowBus.post(SaveEvent.SAVE)
        shadowOf(Looper.getMainLooper()).idle()
        val records = runBlocking { AppDatabase.getInstance().picTranslationDao().getAll().first() }
        assertEquals(1, records.size)
        val saved = gson.fromJson(records[0].content, Array<TranslationResult>::class.java)
        assertEquals("fr", saved[0].to)
    }

    @Test
    fun captureResultOfAPictureThatFailsShowsItsError() {
        val bad = File(app.cacheDir, "bad.jpg").apply { writeText("not a picture") }
        val capture = Robolectric.buildActivity(CaptureResultPage::class.java,
            Intent(app, CaptureResultPage::class.java).putExtra("uri", arrayListOf(bad.path))).setup().get()
        capture.view<View>(R.id.translate_button).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.recog_error_toast_common), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, capture.view<View>(R.id.recognizing).visibility)
        assertFalse(capture.isFinishing)
    }

    @Test
    fun ocrModuleWiresItsButtonsAndHandsItsFileToTheLoadCallback() {
        val page = Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).setup().get()
        val module = OcrPicTranslateModule("TRANSLATE", page)
        val buttons = OcrModuleBinding.inflate(page.layoutInflater)
        module.bindings = buttons
        module.setFileName("ocr.txt")
        var file: File? = null
        module.load(PicTranslation().apply { imgPath = "[]" }) { onFile { file = it } }
        waitFor { buttons.recognizeButton.hasOnClickListeners() }
        buttons.recognizeButton.performClick()
        waitFor { file != null }
        assertEquals("ocr.txt", file!!.name)
    }

    @Test
    fun bigPicturePagesSavesToTheGalleryAndShowsTheTexts() {
        val beans = (0..1).map { i ->
            ImageBean().apply {
                path = picture("o$i.png", 30, 20).path
                status = 1
                result = TranslationResult().apply {
                    pasteImgPath = picture("t$i.png", 30 + i, 20).path
                    sumSrc = "source $i"
                    sumDst = "target $i"
                }
            }
        }
        val intent = Intent(app, BigPicturePage::class.java).putExtra("bean", gson.toJson(beans)).putExtra("position", 1)
        val page = Robolectric.buildActivity(BigPicturePage::class.java, intent).setup().get()
        assertEquals("2/2", page.view<TextView>(R.id.image_count).text.toString())
        assertEquals(View.VISIBLE, page.view<View>(R.id.big_switch).visibility)

        page.view<View>(R.id.save_left).performClick()
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        waitFor { pictures.listFiles().orEmpty().any { it.length() > 0 } }
        val saved = pictures.listFiles()!!.single()
        assertArrayEquals(File(beans[1].result!!.pasteImgPath).readBytes(), saved.readBytes())

        page.view<View>(R.id.info_right).performClick()
        assertTrue(dialogTexts().contains("source 1"))
        assertTrue(dialogTexts().contains("target 1"))
    }

    @Test
    fun cameraV7SendsItsCaptureOrAlbumPicksThroughTheCropPage() {
        val page = Robolectric.buildActivity(CameraV7Page::class.java,
            CameraV7Page.newIntent(app, "CAMERA", "en", "fr")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        page.view<View>(R.id.capture).performClick()
        var crop: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        waitFor { shadowOf(page).nextStartedActivityForResult?.also { crop = it } != null }
        assertEquals(CropPicturePage::class.java.name, crop!!.intent.component!!.className)
        assertEquals(1, crop!!.intent.getStringArrayListExtra("uri")!!.size)
        assertEquals("en", crop!!.intent.getStringExtra("fromLang"))

        // Album: fourteen picks, thirteen go on.
        page.view<View>(R.id.album).performClick()
        val pick = shadowOf(page).nextStartedActivityForResult
        val uris = (0 until 14).map { android.net.Uri.fromFile(picture("v$it.png", 8, 8)) }
        val data = Intent().apply {
            clipData = android.content.ClipData.newRawUri("", uris[0]).apply { uris.drop(1).forEach { addItem(android.content.ClipData.Item(it)) } }
        }
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, data)
        var crop2: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        waitFor { shadowOf(page).nextStartedActivityForResult?.also { crop2 = it } != null }
        assertEquals(13, crop2!!.intent.getStringArrayListExtra("uri")!!.size)

        // The crop page's answer is the camera's.
        val answer = Intent().putStringArrayListExtra("resultList", arrayListOf("x.jpg")).putExtra("fromLang", "en").putExtra("toLang", "de")
        shadowOf(page).receiveResult(crop2!!.intent, Activity.RESULT_OK, answer)
        assertTrue(page.isFinishing)
        assertEquals(arrayListOf("x.jpg"), shadowOf(page).resultIntent.getStringArrayListExtra("resultList"))
    }
}
