/*
 * Tests app-wide helpers on a plain Application with only AppContext set up. They cover
 * CameraHelper's photo capture, DownloadReceiver under receiver export checks, restoring the saved
 * user and the VIP flags in Data at start, price and label texts on a Skus.SkuInfo, and copying to
 * the clipboard. The camera test first shows the unstarted path on a fresh CameraHelper, then uses
 * the shared instance, idling the main looper after each asynchronous step.
 */
package com.tools.app.common

import android.app.Application
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.camera.view.PreviewView
import com.tools.app.AppContext
import com.tools.app.R
import com.tools.pay.PaySdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import payment.PaySdkConfig
import paymodel.Skus
import paymodel.UserInfo
import java.io.File

// A plain Application: these jobs need none of App's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContext.setup(app)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun cameraBindsThenTakesARotatedPhotoIntoTheCache() {
        val results = mutableListOf<Pair<Uri?, Int>>()
        // Collects each saved photo's uri and rotation in call order, so results[1] is the second
        // capture.
        val callback = object : CameraHelper.PhotoCallback {
            override fun onPhotoSaved(uri: Uri?, rotation: Int) {
                results += uri to rotation
            }
        }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // a helper whose camera never started answers at once (the shared one may have, in this JVM)
        CameraHelper().takePhoto(activity, callback)
        // Without startCamera, the callback gets a null uri and rotation 0 straight away.
        assertEquals(listOf<Pair<Uri?, Int>>(null to 0), results)

        val camera = CameraHelper.getInstance()

        camera.startCamera(activity, PreviewView(activity, null))
        idle()
        // The orientation set before the shot is reported back as the rotation.
        camera.setOrientation(90)
        camera.takePhoto(activity, callback)
        idle()
        val (uri, rotation) = results[1]
        assertEquals(90, rotation)
        val file = File(uri!!.path!!)
        // The photo is written to a photo folder under the cache directory.
        assertEquals(File(app.cacheDir, "photo"), file.parentFile)
        // The saved image decodes to a width of 1280 px.
        assertEquals(1280, BitmapFactory.decodeFile(file.path).width)
    }

    @Test
    fun downloadReceiverHearsACompletedDownloadUnderAndroid14sExportRule() {
        // Robolectric holds a receiver to the export rule of Android 14 only when asked to.
        System.setProperty("robolectric.validateReceiverExportFlags", "true")
        // The finally block clears the property, so later tests in this JVM run without the check.
        try {
            // Drops any instance that an earlier test left behind.
            DownloadReceiver.setInstance(null)
            var done: Long? = null
            DownloadReceiver.registerCallback { done = it }
            // The download id 7 sent with the broadcast must reach the callback.
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L))
            idle()
            assertEquals(7L, done)
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags")
        }
    }

    @Test
    fun savedUserComesBackOnStartAndOfflineModeNeedsVip() {
        // A saved user and a VIP flag are in place before the simulated start.
        LanguagePrefs.saveUserInfo(gson().toJson(UserInfo(nickname = "Ann")))
        Data.setVip(true)
        assertTrue(Data.isPrefVip())
        // A start: the pay module has told nothing yet.
        PaySdk.init(app, PaySdkConfig(false, null))
        Data.prepare()
        idle()
        assertEquals("Ann", Data.getUserInfoFlow().value.nickname)
        // After prepare, VIP is false both in memory and in prefs, and the vip flow replays only
        // false, so a saved true does not survive when the pay module has reported nothing.
        assertFalse(Data.isUserVip())
        assertFalse(Data.isPrefVip())
        assertEquals(listOf(false), Data.getVipFlow().replayCache)
    }

    @Test
    fun planTextsComeFromThePlanAndItsExtra() {
        val plan = Skus.SkuInfo(price = 1990, originalPrice = 3000, period = 2,
            extra = """{"sku_badge":"Hot","sku_desp":"d","sku_purchase_desc":"p"}""")
        // 1990 is shown as 19.9 and 3000 as 30, so prices are divided by 100 and a zero fraction
        // is dropped.
        assertEquals("19.9", plan.formatPriceYuan())
        assertEquals("30", plan.formatOriginalPriceYuan())
        // The badge and the purchase text come from the extra JSON keys sku_badge and
        // sku_purchase_desc.
        assertEquals("Hot", plan.getSkuBadge())
        assertEquals("p", plan.getPurchaseDesc())
        assertEquals("月", plan.getPeriodUnit())
        // A malformed extra gives null for both texts instead of throwing, and period 9 maps to no
        // unit text.
        val broken = plan.copy(extra = "{oops", period = 9)
        assertNull(broken.getSkuBadge())
        assertNull(broken.getPurchaseDesc())
        assertEquals("", broken.getPeriodUnit())
    }

    @Test
    fun copiedTextLandsOnTheClipboardWithAToast() {
        copyToClipboardWithToast(app, "bonjour")
        idle()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("bonjour", clipboard.primaryClip!!.getItemAt(0).text)
        // The toast shows the copy_success string.
        assertEquals(app.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast())
    }
}
