/*
 * Runs a full-screen camera page for translating photos, where the user either takes a picture or
 * picks images from the gallery. In single mode one shot goes straight to the result, while in
 * multi mode shots pile up in two parallel lists until the thumbnail is tapped. showResult
 * compresses the images with Luban on the IO dispatcher, turns each file's EXIF orientation plus
 * any recorded device rotation into a bitmap rotation, and then opens PicTranslatePage on the main
 * thread with the language bar's languages. A horizontal snapping list picks the mode, and an
 * orientation listener passes the device rotation to CameraHelper while the page is resumed.
 */
package com.zenlenor.king.translator.ui

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaActionSound
import android.net.Uri
import android.os.Bundle
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import androidx.activity.result.contract.ActivityResultContract
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.binding.OcrBinding
import com.`fun`.report.sdk.FunReportSdk
import com.zenlenor.king.translator.App
import com.tools.app.R
import com.tools.app.ReportEvent
import com.tools.app.base.BaseActivity
import com.tools.app.common.CameraHelper
import com.tools.app.common.FileUtils
import com.tools.app.common.applyPressEffect
import com.tools.app.common.dp
import com.tools.app.common.extractUris
import com.tools.app.common.isFastClick
import com.tools.app.common.loadImage
import com.tools.app.flowbus.observeEvent
import com.tools.app.translate.CaptureModeItemDecoration
import com.tools.app.translate.CaptureModeSelector
import com.tools.app.ui.adapter.CaptureModeAdapter
import com.tools.app.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban

class OcrCameraPage : BaseActivity() {
    companion object {
        /**
         * from is stored as an extra and read back lazily by fromSource; the default empty string
         * is passed on unchanged to PicTranslatePage.
         */
        fun start(context: Context, from: String = "") {
            val intent = Intent(context, OcrCameraPage::class.java)
            intent.putExtra("from", from)
            context.startActivity(intent)
        }
    }

    // The binding comes from its inflate method
    private val binding: OcrBinding by lazy {
        OcrBinding.inflate(layoutInflater)
    }

    /**
     * imagePaths and imageRotations are parallel: index i of each describes the same capture, and
     * addImage and clearImages always change both together.
     */
    private val imagePaths: ArrayList<String> = ArrayList()
    private val imageRotations: ArrayList<Int> = ArrayList()

    private lateinit var modeSelector: CaptureModeSelector
    /**
     * modeIndex is both a mode index for modeSelector and an adapter position, so every change
     * also updates the adapter's selection.
     */
    private var modeIndex = 0

    private var audioManager: AudioManager? = null
    private var shutterSound: MediaActionSound? = null
    private var orientationListener: OrientationListener? = null
    /**
     * The snap helper and layout manager must be the same pair in the list setup, centerModeView
     * and the scroll listener, or snap distances would be measured against a different layout.
     */
    val snapHelper = LinearSnapHelper()
    val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

    private val fromSource by lazy { intent.getStringExtra("from").orEmpty() }

    // 2: flash off, 3: flash on
    private var flashMode = 2

    /**
     * Blank paths are dropped so the two lists stay aligned. The click listener is set again on
     * every add and passes copies, so background work in showResult does not see later captures or
     * the clear that follows.
     */
    private fun addImage(path: String, rotation: Int) {
        if (path.isBlank()) return
        imagePaths.add(path)
        imageRotations.add(rotation)
        if (imagePaths.size > 0) {
            binding.multiImageContainer.visibility = View.VISIBLE
            binding.multiImageCount.text = imagePaths.size.toString()
            binding.multiImageThumb.loadImage(path)
            binding.multiImageContainer.setOnClickListener {
                showResult(ArrayList(imagePaths), ArrayList(imageRotations))
            }
        }
    }

    /**
     * Only hides the container; the lists are kept, so the count reappears in full on the next
     * multi-mode capture.
     */
    private fun updateMultiImageVisibility(type: String) {
        if (!isMultiMode()) {
            binding.multiImageContainer.visibility = View.GONE
        }
    }

    /**
     * setImageResource(0) removes the old thumbnail so a stale image is not shown next time.
     */
    private fun clearImages() {
        imagePaths.clear()
        imageRotations.clear()
        binding.multiImageContainer.visibility = View.GONE
        binding.multiImageCount.text = "0"
        binding.multiImageThumb.setImageResource(0)
    }

    private fun isMultiMode(): Boolean = modeSelector.isMultiMode(modeIndex)

    /**
     * The input flag turns on multiple selection. A cancelled pick gives an empty list, which
     * onImagesPicked ignores.
     */
    private class PickImagesContract : ActivityResultContract<Boolean, List<Uri>?>() {
        override fun createIntent(context: Context, input: Boolean): Intent {
            return Intent(Intent.ACTION_PICK)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input)
                .setType("image/*")
        }

        override fun parseResult(resultCode: Int, intent: Intent?): List<Uri>? {
            if (resultCode != Activity.RESULT_OK) return emptyList()
            return intent?.extractUris().orEmpty()
        }
    }

    private val imagePickerLauncher =
        registerForActivityResult(PickImagesContract()) { uris ->
            onImagesPicked(uris)
        }

    private fun onImagesPicked(uris: List<Uri>?) {
        if (!uris.isNullOrEmpty()) {
            lifecycleScope.launch(Dispatchers.IO) {
                val paths: ArrayList<String> = ArrayList()
                for (uri in uris) {
                    FileUtils.uriToPath(App.getInstance(), uri)?.let { path ->
                        paths.add(path)
                    }
                    // The check runs after each add, so the loop stops once a 13th path is
                    // collected; URIs that fail to resolve do not count.
                    if(paths.size > 12){
                        break
                    }
                }
                // Gallery images have no device rotation, so only EXIF applies. The page opens
                // without the scene transition.
                showResult(paths, null, false)
            }
        }

    }

    /**
     * Fades the overlay in over 50 ms and back out over 50 ms, then hides it so it does not block
     * touches.
     */
    private fun flashOverlay() {
        val overlay = binding.overlay
        overlay.alpha = 0f
        overlay.visibility = View.VISIBLE
        overlay.animate()
            .alpha(1f)
            .setDuration(50)
            .withEndAction {
                overlay.animate()
                    .alpha(0f)
                    .setDuration(50)
                    .withEndAction {
                        overlay.visibility = View.GONE
                    }
                    .start()
            }
            .start()
    }

    /**
     * Capture is turned back on before the null check, so the button is usable again even when no
     * file was saved. Only the URI's path is used.
     */
    private class PhotoCaptureCallback(private val page: OcrCameraPage) : CameraHelper.PhotoCallback {
        override fun onPhotoSaved(uri: Uri?, rotation: Int) {
            page.binding.capture.isEnabled = true
            val path = uri?.path ?: return
            if (page.isMultiMode()) {
                FunReportSdk.getInstance().reportEvent("cam_click_multi")
                page.addImage(path, rotation)
            } else {
                FunReportSdk.getInstance().reportEvent("cam_click_single")
                page.showResult(arrayListOf(path), arrayListOf(rotation))
            }
        }
    }

    /**
     * Each compressed file's EXIF tag is combined with the matching device rotation. For example,
     * EXIF ROTATE_180 plus Surface.ROTATION_270 gives (180 + 270) % 360 = 90, so the bitmap is
     * rotated by 90. EXIF ROTATE_90 plus ROTATION_270 gives 0, and the file is sent as is.
     */
    private fun showResult(list: ArrayList<String>, rotations: ArrayList<Int>?, fade: Boolean = true) {
        lifecycleScope.launch(Dispatchers.IO) {
            val data: ArrayList<String> = ArrayList()
            val compressedList = Luban
                .with(this@OcrCameraPage)
                .load(list)
                .get()
            Logger.d("showResult original:$list  compressedList:$compressedList")
            compressedList.forEachIndexed { index, file ->
                var rotation = 0
                // Reads the tag from the compressed file, not the original, so the result depends
                // on whether Luban keeps EXIF.
                val exifInterface = ExifInterface(file)
                val orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                Logger.d("exif:$orientation")
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> {
                        rotation = 90
                    }

                    ExifInterface.ORIENTATION_ROTATE_180 -> {
                        rotation = 180
                    }

                    ExifInterface.ORIENTATION_ROTATE_270 -> {
                        rotation = 270
                    }
                }

                var deviceRotation = 0
                rotations?.let {
                    // This assumes rotations has the same order as list and at least as many entries as
                    // Luban returned files. Album picks pass null, so their device rotation stays
                    // 0 and only EXIF applies.
                    deviceRotation = when (it[index]) {
                        Surface.ROTATION_90 -> {
                            90
                        }

                        Surface.ROTATION_180 -> {
                            180
                        }

                        Surface.ROTATION_270 -> {
                            270
                        }

                        else -> 0
                    }
                }
                Logger.d("captured saved:$rotation")
                Logger.d("device degree :$deviceRotation")

                var output = file.absolutePath

                // The modulo folds sums of 360 and above back into 0 to 270, and only a nonzero
                // result costs a decode and re-save.
                val finalRotation = (rotation + deviceRotation) % 360
                if (finalRotation != 0) {
                    val bitmap =
                        FileUtils.decodeFile(output)?.let { FileUtils.rotateBitmap(it, finalRotation) }
                    // If decoding, rotating or saving fails, or the save returns an empty path,
                    // output keeps the compressed file, which is sent unrotated.
                    FileUtils.saveBitmap(this@OcrCameraPage, bitmap)?.takeIf { it.isNotEmpty() }?.let { output = it }
                }

                // Files with an empty path are skipped, so data can be shorter than list.
                if (output.isNotEmpty()) {
                    data.add(output)
                }
            }
            // Starting the activity and touching views must happen on the main thread.
            withContext(Dispatchers.Main) {
                var option: ActivityOptions?=null
                if(fade){
                    option = ActivityOptions.makeSceneTransitionAnimation(this@OcrCameraPage)
                }
                PicTranslatePage.start(
                    this@OcrCameraPage,
                    data,
                    binding.languageBar.fromLang,
                    binding.languageBar.toLang,
                    fromSource,
                    option
                )
                // Clearing after the start call empties the pile that was just sent and hides the
                // thumbnail for the next session.
                clearImages()

            }
        }
    }

    /**
     * calculateDistanceToFinalSnap gives the x offset between the selected item and the snap
     * point. A null selectedView, a null result or a zero offset leaves the list where it is.
     */
    private fun centerModeView(adapter: CaptureModeAdapter) {
        val target = adapter.selectedView ?: return
        val distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, target)
        if (distance != null && distance[0] != 0) {
            binding.captureModeList.scrollBy(distance[0], 0)
        }
    }

    /**
     * Buckets are checked in order, so 135 maps to ROTATION_90 and 225 to ROTATION_180.
     * ORIENTATION_UNKNOWN (-1, device lying flat) and 316–359 or 0–44 all give ROTATION_0.
     */
    class OrientationListener(
        context: Context?,
    ) : OrientationEventListener(context) {
        override fun onOrientationChanged(orientation: Int) {
            val rotation = when (orientation) {
                in 45..135 -> Surface.ROTATION_90
                in 135..225 -> Surface.ROTATION_180
                in 225..315 -> Surface.ROTATION_270
                else -> Surface.ROTATION_0
            }
            CameraHelper.getInstance().setOrientation(rotation)
        }
    }

    override fun isLightStatusBar(): Boolean = false

    override fun isFullScreen(): Boolean = true

    /**
     * modeSelector and modeIndex must be set before setupViews, which reads them through
     * isMultiMode. The content view must be in place before the camera starts on binding.preview.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.navigationBarColor = Color.BLACK
        modeSelector = CaptureModeSelector("")
        modeIndex = modeSelector.getDefaultMode()
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        setContentView(binding.root)
        setupViews()
        CameraHelper.getInstance().startCamera(this, binding.preview)
        observeEvent(ReportEvent.CLOSE_CAMERA_PAGE) {
            finish()
        }
        FunReportSdk.getInstance().reportEvent("p_t_c")
    }

    private fun setupViews() {
        // Runs once: it sets the language bar 5 dp below the status bar inset and then removes
        // itself, so later inset passes do not change the margin again.
        binding.root.setOnApplyWindowInsetsListener { _, insets ->
            val lp = binding.languageBar.layoutParams as ConstraintLayout.LayoutParams
            lp.topMargin = 5.dp + WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.statusBars()).top
            binding.languageBar.layoutParams = lp
            binding.root.setOnApplyWindowInsetsListener(null)
            return@setOnApplyWindowInsetsListener insets
        }
        updateMultiImageVisibility(modeSelector.getModeName(modeIndex))
        binding.languageBar.setFunction(fromSource)
        binding.languageBar.setType(1)

        binding.close.setOnClickListener { finish() }
        binding.history.setOnClickListener {
            PicTranslationRecordPage.start(this)
        }

        binding.capture.applyPressEffect(0.8f)

        // Fast clicks within 800 ms are ignored, and the button stays off until
        // PhotoCaptureCallback turns it back on, which stops overlapping captures.
        binding.capture.setOnClickListener { view ->
            if (view.isFastClick(800)) return@setOnClickListener
            binding.capture.isEnabled = false
            // The shutter sound plays only when the system stream volume is above 0. The
            // MediaActionSound is made once and released in onDestroy.
            val currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_SYSTEM) ?: 0
            if (currentVolume > 0) {
                (shutterSound ?: MediaActionSound().also { shutterSound = it }).play(MediaActionSound.SHUTTER_CLICK)
            }
            Logger.d("currentVolume:$currentVolume")
            flashOverlay()
            CameraHelper.getInstance().takePhoto(this, PhotoCaptureCallback(this))
        }
        binding.album.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("cam_album_click")
            imagePickerLauncher.launch(isMultiMode())
        }
        binding.flash.setImageResource(if (flashMode == 3) R.drawable.ic_flash_on else R.drawable.ic_flash_off)
        binding.flash.setOnClickListener {
            // Toggles between 2 and 3, and the icon is updated before the mode is passed to
            // CameraHelper.
            flashMode =
                if (flashMode == 3) 2 else 3
            binding.flash.setImageResource(if (flashMode == 3) R.drawable.ic_flash_on else R.drawable.ic_flash_off)
            CameraHelper.getInstance().setFlashMode(flashMode)
        }
        // With no labels, the whole mode strip is hidden and modeIndex keeps its default.
        val modeNameRes = modeSelector.getModeLabels()
        if (!modeNameRes.isNullOrEmpty()) {
            binding.captureModeList.layoutManager = layoutManager
            snapHelper.attachToRecyclerView(binding.captureModeList)
            binding.captureModeList.addItemDecoration(CaptureModeItemDecoration())
            val modeAdapter = CaptureModeAdapter()
            modeAdapter.setItems(modeNameRes)
            modeAdapter.setSelectedPosition(modeIndex)
            binding.captureModeList.adapter = modeAdapter
            lifecycleScope.launch {
                // Scrolling two items back first brings the default mode roughly into view; for
                // example, modeIndex 3 scrolls to position 1. After 200 ms of layout,
                // centerModeView adjusts the position exactly.
                if (modeIndex > 1) {
                    binding.captureModeList.scrollToPosition(modeIndex - 2)
                }
                delay(200)
                centerModeView(modeAdapter)
            }
            binding.captureModeList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Only the resting position counts, so the mode changes once per fling rather
                    // than for every item that passes.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                    val snapView = snapHelper.findSnapView(layoutManager) ?: return
                    val pos = layoutManager.getPosition(snapView)
                    if (pos != modeIndex) {
                        modeAdapter.setSelectedPosition(pos)
                        modeIndex = pos
                        modeAdapter.notifyDataSetChanged()
                        updateMultiImageVisibility(modeSelector.getModeName(modeIndex))
                    }
                }
            })
            modeAdapter.setOnItemClickListener(object : CaptureModeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Clicking the current mode does nothing. Otherwise the selection changes at
                    // once and centering waits 200 ms so the redrawn items have been laid out.
                    if (position == modeIndex) return
                    modeAdapter.setSelectedPosition(position)
                    modeIndex = position
                    modeAdapter.notifyDataSetChanged()
                    updateMultiImageVisibility(modeSelector.getModeName(modeIndex))
                    lifecycleScope.launch {
                        delay(200)
                        centerModeView(modeAdapter)
                    }
                }
            })
        } else {
            binding.captureModeLayout.visibility = View.GONE
        }
        enableOrientationListener()
    }


    /**
     * Disabling in onPause stops sensor updates while the page is hidden, and onResume turns them
     * back on.
     */
    override fun onPause() {
        super.onPause()
        orientationListener?.disable()
    }

    override fun onResume() {
        super.onResume()
        orientationListener?.enable()
    }

    /**
     * The shutter sound is released only when it was created by a capture.
     */
    override fun onDestroy() {
        shutterSound?.release()
        super.onDestroy()
    }

    private fun enableOrientationListener() {
        orientationListener = OrientationListener(this).apply {
            enable()
        }
    }
}
