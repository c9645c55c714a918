/*
 * Shows one or more picked images in a swipeable pager where the user can crop, rotate or reset
 * them, choose languages and start picture translation. Pressing translate starts a looping scan
 * animation. A non-VIP user who is not promo-eligible gets a VIP panel after a fixed delay;
 * otherwise OCR translation runs on the adapter's selected URIs. Its callbacks report progress and
 * then either open the translated-result page and finish, or show an error toast. currentIndex is
 * shared by the pager callback and the next/prev buttons and drives the indicator; the running
 * animator set is kept in the scan view's tag so it can be cancelled later.
 */
package com.zenlenor.king.translator.ex.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.binding.ActivityCaptureResultBinding
import com.`fun`.report.sdk.FunReportSdk
import com.zenlenor.king.translator.ui.PicTranslateResultPage
import com.tools.app.R
import com.tools.app.ReportEvent
import com.tools.app.base.BaseActivity
import com.tools.app.common.Data
import com.tools.app.common.BitmapLoader
import com.tools.app.common.ToastUtils
import com.tools.app.common.dpToPx
import com.tools.app.common.isPromoEligible
import com.tools.app.common.requireVipAccess
import com.tools.app.flowbus.FlowBus
import com.tools.app.translate.OcrListener
import com.tools.app.translate.OcrModule
import com.tools.app.translate.OcrPicTranslateModule
import com.tools.app.utils.Logger
import com.tools.app.v7ui.adapter.ImageEditAdapter
import com.tools.app.v7ui.dialog.MessageDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Deprecated("not use")
class CaptureResultPage : BaseActivity() {
    /**
     * Read from the "uri" extra; when it is null the pager, adapter and multi-image controls are
     * never set up.
     */
    private var imageUris: ArrayList<String>? = null
    /**
     * Zero-based pager position; the indicator text adds one to it.
     */
    private var currentIndex = 0
    /**
     * First image, loaded only for non-VIP users and shown behind the VIP panel; it may still be
     * null when the panel appears if loading has not finished.
     */
    private var blueBitmap: Bitmap? = null
    /**
     * Assigned only in startRecognition, so showResult, which reads it, must run after a
     * recognition has started, as it does through the OCR callback.
     */
    private lateinit var ocrModule : OcrPicTranslateModule

    /**
     * Built with a string template, so a missing "type" extra becomes the text "null" rather than
     * an empty string.
     */
    private var pageType: String = ""
    private val binding by lazy { ActivityCaptureResultBinding.inflate(layoutInflater) }

    val imageAdapter = ImageEditAdapter(this@CaptureResultPage)

    /**
     * "CAMERA" and "PICTURE" select which analytics events are reported; any other value reports
     * none.
     */
    private val fromPage by lazy {
        intent.getStringExtra("fromPage")?:""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        imageUris = intent.getStringArrayListExtra("uri")
        pageType = "${intent.getStringExtra("type")}"

        imageUris?.let { uris ->
            binding.viewPager.adapter = imageAdapter
            imageAdapter.setImages(uris, true, false)

            // Page swiping controls and their listeners are attached only when there is more than
            // one image, which is why onNextClick can dereference imageUris.
            if (uris.size > 1) {
                binding.multiImageGroup.visibility = View.VISIBLE
                binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    // Keeps currentIndex in step with swipes so the next/prev buttons continue
                    // from the visible page.
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        setCurrentIndex(position)
                        updatePageIndicator()
                    }
                })

                binding.nextButton.setOnClickListener { v -> onNextClick(v)}

                binding.prevButton.setOnClickListener { v -> onPrevClick(v) }
            } else {
                binding.multiImageGroup.visibility = View.GONE
            }

            binding.translateButton.text = getString(R.string.result_operation_translate)
            binding.tipsText.setText(R.string.translate_single_tips)
            binding.cropTipsText.setText(R.string.translate_crop_tips)
            if (uris.size > 1) {
                // Replaces the single-image tip set just above when several images are shown.
                binding.tipsText.setText(R.string.recog_multi_tips)
            }

            imageAdapter.setCropListener(object : ImageEditAdapter.Listener {
                override fun onCropModeChanged(isCrop: Boolean) {
                    // The reset button's label switches between cancelling a crop and starting
                    // one, following the adapter's crop mode.
                    if (isCrop) {
                        binding.resetButton.setText(R.string.recog_operation_crop_cancel)
                    } else {
                        binding.resetButton.setText(R.string.recog_operation_crop)
                    }
                }
            })

            if (!Data.isUserVip()) {
                // Preloads the first image in the background so showResultPanel can display it
                // behind the VIP offer.
                lifecycleScope.launch {
                    val bitmap = BitmapLoader().loadBitmap(uris[0])
                    setBlueBitmap(bitmap)
                }
            }
        }

        binding.translateButton.setOnClickListener {v -> onTranslateClick(v)}

        binding.cropToggle.setOnClickListener { v -> onCropToggleClick(v) }

        binding.rotateButton.setOnClickListener { v -> onRotateClick(v) }

        binding.resetButton.setOnClickListener { v -> onResetClick(v) }

        initLanguages()//加载语种数据

        binding.viewPager.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The pager has no size until it is laid out; the listener removes itself so the
                // adapter receives the size once, after the first layout.
                binding.viewPager.viewTreeObserver.removeOnGlobalLayoutListener(this)
                imageAdapter.setViewSize(
                    binding.viewPager.width,
                    binding.viewPager.height
                )
            }
        })

        // Any CLOSE_PAGE event posted on the bus closes this page.
        FlowBus.observe(this, ReportEvent.CLOSE_PAGE) {
            finish()
        }
    }

    private fun initLanguages() {
        // Missing extras fall back to automatic source detection and Chinese as the target.
        val src = intent.getStringExtra("srcLang") ?: "auto"
        val dst = intent.getStringExtra("dstLang") ?: "zh"
        binding.languageSelector.setSrcLanguage(src)
        binding.languageSelector.setDstLanguage(dst )
    }

    private fun onNextClick(view: View?) {
        // Keeps the index within 0..size-1; with three images, index 2 stops here.
        if (currentIndex < imageUris!!.size - 1) {
            currentIndex++
            binding.viewPager.currentItem = currentIndex
            updatePageIndicator()
        }
    }

    private fun onPrevClick(view: View?) {
        if (currentIndex > 0) {
            currentIndex--
            binding.viewPager.currentItem = currentIndex
            updatePageIndicator()
        }
    }

    private fun onTranslateClick(v: View?) {
        startRecognitionWithAnim()
    }

    private fun onCropToggleClick(v: View?) {
        imageAdapter.toggleCrop()
    }

    private fun onRotateClick(v: View?) {
        imageAdapter.rotate()
    }

    private fun onResetClick(v: View?) {
        resetEdits()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        handleBack()
    }

    private fun handleBack() {
        // Back first dismisses an open VIP panel; only when it is hidden does it ask before
        // leaving.
        if (binding.vipPart.visibility == View.VISIBLE) {
            binding.vipPart.visibility = View.GONE
            return
        }

        val messageDialog = MessageDialog(this)
        messageDialog.setMessage(getString(R.string.edit_result_exit_tips))
        messageDialog.setPositiveButton(getString(R.string.ok)) {
            onExitConfirmed(it)
        }
        messageDialog.setNegativeButton(getString(R.string.cancel))
        messageDialog.show()
    }

    private fun onExitConfirmed(view: View?) {
        finish()
    }

    private fun startScanAnimation() {
        binding.recognizing.visibility = View.VISIBLE
        binding.scaning.visibility = View.VISIBLE
        // Moves the scan line from -100dp down to 450dp and back to 0 every 4 seconds, restarting
        // forever.
        val moveAnimator: ObjectAnimator =
            ObjectAnimator.ofFloat(binding.scaning, View.TRANSLATION_Y,
                dpToPx(100) * (-1f), dpToPx(450f),
                0f
            ).apply {
                duration = 4000
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
            }
        // Ten evenly spaced keyframes hold 1 for the first five and -1 for the last five, so the
        // line flips vertically near mid-cycle, roughly when it reaches 450dp.
        val flipAnimator: ObjectAnimator =
            ObjectAnimator.ofFloat(binding.scaning, View.SCALE_Y,
                1f, 1f, 1f,
                1f, 1f,
                -1f, -1f, -1f, -1f, -1f
            ).apply {
                duration = 4000
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
            }

        val animatorSet: AnimatorSet = AnimatorSet()
        animatorSet.playTogether(moveAnimator, flipAnimator)
        animatorSet.start()
        // Stored on the view so stopScanAnimation can cancel the same set later.
        binding.scaning.tag = animatorSet
    }

    private fun showResultPanel() {
        stopScanAnimation()

        // Shows the preloaded first image if it is ready; otherwise it only logs and leaves the
        // image view as it is.
        if (imageUris != null && !Data.isUserVip()) {
            if (blueBitmap != null) {
                Logger.d("use blue bitmap")
                binding.imageView.setImageBitmap(blueBitmap)
            } else {
                Logger.d("use glide bitmap")
            }
        }
        binding.recognizing.visibility = View.GONE
        binding.vipPart.visibility = View.VISIBLE
        binding.imageView.setOnClickListener { v -> onEmptyClick(v) }
        binding.vipButton.setOnClickListener { v -> onVipClick(v) }
    }

    private fun onEmptyClick(view: View?) {}

    private fun onVipClick(view: View?) {
        // Whatever the VIP check returns, the panel is hidden and translate is clicked again,
        // which re-checks VIP status and may show the panel again after the delay.
        requireVipAccess(this, isVipCallback = { isVip ->
            if (isVip){
                if (fromPage == "CAMERA"){
                    FunReportSdk.getInstance().reportEvent("pay_pt_s")
                }else if (fromPage=="PICTURE"){
                    FunReportSdk.getInstance().reportEvent("pay_tp_s")
                }
            }
            binding.vipPart.visibility = View.GONE
            binding.translateButton.performClick()
        })
    }

    private fun startRecognition() {
        // A new module is created for every run, replacing the previous one that showResult reads.
        ocrModule = OcrPicTranslateModule("TRANSLATE", this)
        val selectedUris = imageAdapter.getSelectedUris()

        ocrModule.destLang = binding.languageSelector.dstLang
        ocrModule.srcLang = binding.languageSelector.srcLang
        ocrModule.setOcrListener(OcrListener(OcrModule.Callbacks().apply {
            onResult { hasData ->
                 if (hasData){
                     showResult()
                 }else {
                     showError()
                 }
            }
            onProgress { index, total, progress ->
                lifecycleScope.launch(Dispatchers.Main) {
                    updateMultiImageProgress(index, total, progress)
                }
            }
        }))
        ocrModule.showImages(selectedUris)
    }

    private fun startRecognitionWithAnim() {
        startScanAnimation()
        // Users who are neither VIP nor promo-eligible only see the animation for 2.5 seconds and
        // then the VIP panel; recognition does not start for them.
        if (!Data.isUserVip()&&!isPromoEligible()) {
            lifecycleScope.launch {
                delay(2500)
                showResultPanel()
            }
        } else {
            startRecognition()
        }
    }

    private fun stopScanAnimation() {
        (binding.scaning.tag as? AnimatorSet)?.cancel()
        binding.scaning.visibility = View.GONE
    }

    private fun resetEdits() {
        imageAdapter.reset()
    }

    private fun updateMultiImageProgress(index: Int, total: Int, progress: Float) {
        // A single image hides the progress panel; several show index/total and a percentage.
        if (total > 1) {
            binding.multiImageProgress.visibility = View.VISIBLE
            binding.progressText.text = getString(R.string.multi_image_progress, index, total)

            // progress is a fraction; for 0.456 the bar and label show 45.
            val percent = (progress * 100).toInt()
            binding.progressBar.progress = percent
            binding.percentText.text = getString(R.string.multi_image_progress_percentage, percent)

            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.multiImageProgress)
            // Using the raw fraction as horizontal bias slides the percentage label along with the
            // bar.
            constraintSet.setHorizontalBias(
                binding.percentText.id,
                progress
            )
            constraintSet.applyTo(binding.multiImageProgress)
        } else {
            binding.multiImageProgress.visibility = View.GONE
        }
    }

    fun setBlueBitmap(blueBitmap: Bitmap?) {
        this.blueBitmap = blueBitmap
    }

    fun setCurrentIndex(currentIndex: Int) {
        this.currentIndex = currentIndex
    }

    fun showError() {
        lifecycleScope.launch(Dispatchers.Main) {
            stopScanAnimation()
            binding.recognizing.visibility = View.GONE
            ToastUtils.show(R.string.recog_error_toast_common)
        }
    }

    fun showResult() {
        // The translation is built on the callback's thread before switching to the main thread.
        val result = ocrModule.buildTranslation()
        lifecycleScope.launch(Dispatchers.Main) {
            stopScanAnimation()
            // When no translation is built, the page stays open and only the recognizing overlay
            // is hidden.
            if (result != null) {
                PicTranslateResultPage.start(
                    this@CaptureResultPage,
                    result,
                    binding.languageSelector.srcLang,
                    binding.languageSelector.dstLang
                )
                if (fromPage == "CAMERA"){
                    FunReportSdk.getInstance().reportEvent("pt_r_p")
                }else if (fromPage=="PICTURE"){
                    FunReportSdk.getInstance().reportEvent("tp_r_p")
                }
                finish()
            }
            binding.recognizing.visibility = View.GONE
        }
    }

    fun updatePageIndicator() {
        imageAdapter.setCurrentItem(currentIndex)
        // For index 0 of three images this shows "1/3".
        binding.pageIndicator.text = "${currentIndex + 1}/${imageUris?.size}"
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {

    }
}
