/*
 * Drives a capture screen: the camera preview starts in onCreate, and each shot that CameraHelper
 * saves is either buffered with a thumbnail and count (multi mode) or sent at once. Album picks
 * are turned into file paths. Every batch is compressed with Luban off the main thread and opened
 * in CropPicturePage through cropLauncher. When that page returns OK, its data becomes this page's
 * result and the page finishes. Languages arrive in the intent, go into the language bar, and are
 * read back from it when cropping.
 */
package com.zenlenor.king.translator.ex.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ActivityCameraV7Binding
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.CameraHelper
import com.tools.app.common.FileUtils
import com.tools.app.common.extractUris
import com.tools.app.common.isFastClick
import com.tools.app.common.loadImage
import com.tools.app.translate.CaptureModeSelector
import com.tools.app.v7ui.adapter.CameraModeAdapter
import com.zenlenor.king.translator.ui.OcrCameraPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban

/**
 * The camera of the V7 home: single or multi capture, or pictures from the album (at most 13),
 * compressed and handed to CropPicturePage; what that page returns (resultList, fromLang, toLang)
 * is this page's result.
 */
class CameraV7Page : BaseActivity() {
    companion object {
        /**
         * mode is stored under the key "from", which onCreate reads back as the language bar's
         * function.
         */
        fun newIntent(context: Context, mode: String, fromLang: String, toLang: String): Intent =
            Intent(context, CameraV7Page::class.java).apply {
                putExtra("from", mode)
                putExtra("fromLang", fromLang)
                putExtra("toLang", toLang)
            }
    }

    private val binding by lazy { ActivityCameraV7Binding.inflate(layoutInflater) }
    /**
     * modeIndex starts at the selector's default and changes only when a mode item is tapped.
     */
    private val modes = CaptureModeSelector("")
    private var modeIndex = modes.getDefaultMode()
    /**
     * Captures buffered in multi mode; takeImages clears it each time it hands them on.
     */
    private val imagePaths = ArrayList<String>()
    /**
     * Toggles between 2 and 3; 3 shows the flash-on icon.
     */
    private var flashMode = 2
    private var orientationListener: OcrCameraPage.OrientationListener? = null

    /**
     * A cancelled crop leaves this page open so the user can shoot again.
     */
    private val cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, result.data)
            finish()
        }
    }

    private val albumLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uris: List<Uri> = if (result.resultCode == Activity.RESULT_OK) result.data?.extractUris().orEmpty() else emptyList()
        lifecycleScope.launch(Dispatchers.IO) {
            // Uris that give no path are dropped before the cap, so 13 counts usable pictures: 15
            // picks with one unreadable give 14 paths, cut to 13.
            val paths = uris.mapNotNull { FileUtils.uriToPath(this@CameraV7Page, it) }.take(13)
            // crop is called on the IO dispatcher here and switches to Main itself to launch the
            // crop page.
            if (paths.isNotEmpty()) crop(ArrayList(paths))
        }
    }

    override fun isLightStatusBar(): Boolean = false

    override fun isFullScreen(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.langBar.setType(1)
        // A missing extra gives an empty function rather than null.
        binding.langBar.setFunction(intent.getStringExtra("from").orEmpty())
        intent.getStringExtra("fromLang")?.let { binding.langBar.setFromLang(it) }
        intent.getStringExtra("toLang")?.let { binding.langBar.setToLang(it) }
        binding.close.setOnClickListener { finish() }
        binding.capture.setOnClickListener { view ->
            if (view.isFastClick(800)) return@setOnClickListener
            // Stays disabled until onPhotoSaved, so only one shot is in flight at a time.
            binding.capture.isEnabled = false
            CameraHelper.getInstance().takePhoto(this, object : CameraHelper.PhotoCallback {
                override fun onPhotoSaved(uri: Uri?, rotation: Int) {
                    binding.capture.isEnabled = true
                    // A null uri ends here with the button already re-enabled and nothing
                    // buffered.
                    val path = uri?.path ?: return
                    imagePaths.add(path)
                    // Single mode sends the shot at once; multi mode keeps it until the thumbnail
                    // container is tapped.
                    if (modes.isMultiMode(modeIndex)) showThumb(path) else takeImages()
                }
            })
        }
        binding.multiImageContainer.setOnClickListener { takeImages() }
        binding.album.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("cam_album_click")
            // The album allows multiple selection only in multi mode.
            albumLauncher.launch(Intent(Intent.ACTION_PICK).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, modes.isMultiMode(modeIndex)))
        }
        binding.flash.setOnClickListener {
            // Starts at 2, so the first tap turns it to 3.
            flashMode = if (flashMode == 3) 2 else 3
            binding.flash.setImageResource(if (flashMode == 3) R.drawable.ic_flash_on else R.drawable.ic_flash_off)
            CameraHelper.getInstance().setFlashMode(flashMode)
        }
        val modeAdapter = CameraModeAdapter()
        modeAdapter.setItems(modes.getModeLabels().orEmpty())
        modeAdapter.setSelectedPosition(modeIndex)
        modeAdapter.setOnItemClickListener(object : CameraModeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                modeIndex = position
                modeAdapter.setSelectedPosition(position)
                modeAdapter.notifyDataSetChanged()
                // Leaving multi mode hides the thumbnails but keeps imagePaths, so buffered shots
                // go out with the next single capture.
                if (!modes.isMultiMode(modeIndex)) binding.multiImageContainer.visibility = View.GONE
            }
        })
        binding.modeList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.modeList.adapter = modeAdapter
        // Enabled in onResume and disabled in onPause, so it works only while the page is in
        // front.
        orientationListener = OcrCameraPage.OrientationListener(this)
        CameraHelper.getInstance().startCamera(this, binding.preview)
    }

    private fun showThumb(path: String) {
        binding.multiImageContainer.visibility = View.VISIBLE
        binding.multiImageCount.text = imagePaths.size.toString()
        binding.multiImageThumb.loadImage(path)
    }

    /** Crops the buffered captures, then starts a new batch. */
    private fun takeImages() {
        // Copied before clearing, so the coroutine works on its own list while new shots fill
        // imagePaths.
        val paths = ArrayList(imagePaths)
        imagePaths.clear()
        binding.multiImageContainer.visibility = View.GONE
        lifecycleScope.launch(Dispatchers.IO) { crop(paths) }
    }

    private suspend fun crop(paths: ArrayList<String>) {
        // get() compresses synchronously, which is why both callers run crop on Dispatchers.IO.
        val compressed = Luban.with(this).load(paths).get().mapTo(ArrayList()) { it.path }
        // The launcher and the language bar are touched on the main thread.
        withContext(Dispatchers.Main) {
            cropLauncher.launch(CropPicturePage.createIntent(this@CameraV7Page, compressed,
                binding.langBar.getFromLang(), binding.langBar.getToLang()))
        }
    }

    override fun onResume() {
        super.onResume()
        orientationListener?.enable()
    }

    override fun onPause() {
        super.onPause()
        orientationListener?.disable()
    }
}
