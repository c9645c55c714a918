/*
 * Shows a web page inside this screen. start packs a title and URL into the intent, and onCreate
 * reads them, builds a WebView in code and loads the URL. ViewClient keeps navigation inside the
 * same WebView and drops jsbridge links. ChromeClient and ViewClient drive the progress bar, and
 * ViewClient runs an asset script 1.5 s after each page finishes. The WebView pauses, resumes and
 * is destroyed with the activity, and back steps through web history before leaving the screen.
 */
package com.zenlenor.king.translator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.binding.CommonWebActivityBinding
import com.tools.app.base.BaseActivity
import com.tools.app.utils.Logger
import com.tools.app.utils.ResourceUtils
import java.io.File

class WebViewPage : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, pageTitle: String?, url: String?) {
            // Both extras are read back in onCreate under these same keys, so the key strings must
            // match there.
            val intent = Intent(context, WebViewPage::class.java)
            intent.putExtra("k_title", pageTitle)
            intent.putExtra("k_url", url)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
            // the flag is added only in that case.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val binding by lazy {
        CommonWebActivityBinding.inflate(layoutInflater)
    }

    /**
     * Set in onCreate before initWebView reads it, so initWebView must run after the extra is
     * copied here.
     */
    private var url: String = ""

    /**
     * Null until initWebView and again after onDestroy; callers use safe calls so late callbacks
     * do nothing once it is cleared.
     */
    private var webView: WebView? = null

    private fun initWebView() {
        // Created in code and added to the container at full size, so onDestroy must remove it
        // from the container again.
        webView = WebView(this).apply {
            binding.container.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }

        val webSettings = webView?.settings
        webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        webSettings?.javaScriptEnabled = true
        webSettings?.javaScriptCanOpenWindowsAutomatically = true
        webSettings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS

        webSettings?.setSupportZoom(true)
        webSettings?.builtInZoomControls = true
        webSettings?.useWideViewPort = true

        webSettings?.setSupportMultipleWindows(true)
        webSettings?.domStorageEnabled = true
        webSettings?.allowFileAccess = true
        webSettings?.allowContentAccess = true
        webSettings?.databaseEnabled = true
        webSettings?.setGeolocationEnabled(true)
        webSettings?.setGeolocationDatabasePath(filesDir.absolutePath + File.separator + "location")

        webSettings?.setPluginState(WebSettings.PluginState.ON_DEMAND)

        // Every load goes to the network and skips the cache.
        webSettings?.cacheMode = WebSettings.LOAD_NO_CACHE

        // The clients are set before loadUrl so the first load already reports progress and page
        // events to them.
        webView?.webViewClient = ViewClient()
        webView?.webChromeClient = ChromeClient()

        webView?.loadUrl(url)

        Logger.info("load url : $url")
    }

    override fun isLightStatusBar() = true

    override fun onBackPressed() {
        // Back first walks the page history, and closes the screen only when there is no earlier
        // page.
        if (null != webView && webView!!.canGoBack()) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        setContentView(binding.root)

        // When the extra is absent, getStringExtra gives null and toString() turns it into the
        // text "null", not an empty string.
        url = intent.getStringExtra("k_url").toString()

        initWebView()
        binding.backButton.setOnClickListener(::onBackButtonClick)

        val pageTitle = intent.getStringExtra("k_title").toString()
        binding.titleText.text = pageTitle
    }

    override fun onDestroy() {
        // Destroyed before the reference is cleared and the container emptied, and before
        // super.onDestroy.
        webView?.destroy()
        webView = null

        binding.container.removeAllViews()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    private fun onBackButtonClick(view: View) {
        onBackPressed()
    }


    private inner class ChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            binding.progressBar.progress = newProgress
            // The bar hides from 90% on, so it may vanish before onPageFinished fires.
            if (newProgress >= 90) {
                binding.progressBar.visibility = View.INVISIBLE
            }
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }
    }

    private inner class ViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            binding.progressBar.visibility = View.INVISIBLE

            // Posted on the view after every finished page, including later navigations; if the
            // screen is destroyed first, injectCleanScript finds webView null and does nothing.
            view.postDelayed({
                injectCleanScript()
            }, 1500)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Shown again on each new page so later navigations also show progress.
            binding.progressBar.visibility = View.VISIBLE
        }

        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {
            // The default handling cancels the load on certificate errors
            super.onReceivedSslError(view, handler, error)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()
            // jsbridge links are consumed here and never loaded. Every other URL is loaded into
            // this same WebView, and returning true stops the default handling.
            if (url.startsWith("jsbridge://")) {
                return true
            }
            view.loadUrl(request.url.toString())
            return true
        }

        /**
         * This is the older string-based overload, and it follows the same jsbridge rule as the
         * request-based one above.
         */
        @Suppress("NAME_SHADOWING")
        @SuppressWarnings("deprecation")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith("jsbridge://")) {
                return true
            }
            view.loadUrl(url)
            return true
        }
    }


    private fun injectCleanScript() {
        // clean.js is read from assets on every call. The callback gets the script's last value as
        // a JSON-encoded string.
        webView?.let { web ->
            val script = ResourceUtils.readAssetText(this@WebViewPage, "clean.js")
            web.evaluateJavascript("javascript:$script") {
                onScriptResult(it)
            }
        }
    }

    private fun onScriptResult(data: String) {
    }

}
