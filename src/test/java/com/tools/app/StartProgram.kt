package com.tools.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * The start command (see README): boots the program in Robolectric as a phone would, launches the
 * manifest's launcher activity, follows the activities it starts, and prints what the screen
 * shows, with the log lines of the stand-ins in stubs/ (the reports the app sends); the last screen
 * is written to target/screen.png. Not a test: surefire runs it only when
 * named with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {
    @Test
    fun start() {
        standin.pay.PayStandIn.start() // the pay and sign-in stand-in; sets pay.server
        standin.translate.TranslateServer().start() // the translation stand-in; sets translator.server
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val launcher = intent?.component?.className
        if (launcher == null || !inBuild(launcher)) {
            println("No launcher activity $launcher to start; nothing to show.")
            return
        }
        var activity: Activity? = null
        var previous: org.robolectric.android.controller.ActivityController<out Activity>? = null
        var hops = 0
        while (intent != null && hops++ < 5) {
            @Suppress("UNCHECKED_CAST")
            val page = Class.forName(intent.component!!.className) as Class<out Activity>
            println("== ${page.name}")
            val controller = Robolectric.buildActivity(page, intent).setup()
            activity = controller.get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            show(activity)
            // A first launch asks for privacy consent: agree, as a user would.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.agree)?.let {
                println("tap: ${(it as TextView).text}")
                it.performClick()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
                show(activity)
            }
            // The VIP gate: close it unpaid and go back to the page that opened it.
            if (page.simpleName == "PurchasePage" || page.simpleName == "VipPage") {
                println("back: closing ${page.simpleName} unpaid")
                activity.onBackPressed()
                previous?.let {
                    it.pause().resume()
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
                    activity = it.get()
                    println("== ${activity!!.javaClass.name}")
                    show(activity!!)
                }
                break
            }
            previous = controller
            intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null && inBuild(it.component!!.className) }
        }
        activity?.let { screenshot(it.window.decorView, File("target/screen.png")) }
    }

    private fun inBuild(name: String) = runCatching { Class.forName(name) }.isSuccess

    private val stubTags = setOf("FunReportSdk", "XHReportSdk", "TalkingDataSDK", "AnalyticsSdk", "CameraX", "PDFView")
    private var logsShown = 0

    private fun show(activity: Activity) {
        val logs = ShadowLog.getLogs()
        logs.drop(logsShown).filter { it.tag in stubTags }.forEach { println("  ${it.tag}: ${it.msg}") }
        logsShown = logs.size
        println("title: ${activity.title}")
        texts(activity.window.decorView).forEach { println("  text: $it") }
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("dialog: ${dialog.javaClass.name}")
            dialog.window?.decorView?.let { view -> texts(view).forEach { println("  dialog text: $it") } }
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screenshot(view: View, file: File) {
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path}")
    }
}
