/*
 * Shows one or more images, translates each through the shared translator, and pages through
 * either the translated or the original images. onCreate either restores a saved record by id or
 * calls translate, which starts at once for entitled users and otherwise opens VipPage with
 * startTranslating as its callback. startTranslating awaits each image in turn, collects the
 * results and trims the image list so both lists stay index-aligned. The flags translated and
 * showingOriginal decide what PageAdapter shows, so every change to them is followed by
 * notifyDataSetChanged. Saving writes the image paths and the Gson-encoded results to the
 * database, and loadRecord reads that format back.
 */
package com.zenlenor.king.translator.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.transition.Fade
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.binding.PicTranslateBinding
import com.bumptech.glide.Glide
import com.`fun`.report.sdk.FunReportSdk
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.zenlenor.king.translator.App
import com.zenlenor.king.translator.ui.view.LangBar
import com.zenlenor.king.translator.ui.vip.VipPage
import com.tools.app.R
import com.tools.app.ReportEvent
import com.tools.app.base.BaseActivity
import com.tools.app.common.Data
import com.tools.app.common.FileUtils
import com.tools.app.common.ParameterizedTypeImpl
import com.tools.app.common.dpToPx
import com.tools.app.common.getScreenHeight
import com.tools.app.common.gson
import com.tools.app.common.isPromoEligible
import com.tools.app.common.showToast
import com.tools.app.db.AppDatabase
import com.tools.app.db.PicTranslation
import com.tools.app.flowbus.post
import com.tools.app.request.TranslationResult
import com.tools.app.request.TranslationResultListener
import com.tools.app.request.getTranslator
import com.tools.app.v7ui.dialog.ShareDialog
import com.tools.app.ui.dialog.TextDialog
import com.tools.app.v7ui.dialog.MessageDialog
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.io.File

class PicTranslatePage : BaseActivity() {
    // The binding comes from its static factory
    private val binding by lazy {
        PicTranslateBinding.inflate(layoutInflater)
    }
    /**
     * Image paths from the "uri" extra, or an empty list when the extra is absent; loadRecord
     * fills it from the stored record instead.
     */
    private val imageUris by lazy {
        intent.getStringArrayListExtra("uri")?.toMutableList() ?: mutableListOf()
    }
    private val fromPage by lazy { intent.getStringExtra("fromPage") ?: "" }
    /**
     * Holds one result per image that translated successfully, in image order; it is cleared at
     * the start of every run.
     */
    private val translations = mutableListOf<TranslationResult>()
    private val adapter = PageAdapter()
    /**
     * translated is set only once results exist; showingOriginal picks original images over
     * translated ones; hasResult is set only by a successful run, never by loadRecord.
     */
    private var translated = false
    private var showingOriginal = false
    private var hasResult = false
    /**
     * -1 means no saved record, which is also what startFromRecord passes for a null id.
     */
    private val recordId by lazy { intent.getLongExtra("id", -1L) }
    /**
     * These views are looked up as nullable and every use goes through ?., so the page still works
     * when the layout lacks them.
     */
    private val toggleGroup by lazy { findViewById<Group?>(R.id.toggle_group) }
    private val toggleResultView by lazy { findViewById<View?>(R.id.toggle_result) }
    private val toggleOriginalView by lazy { findViewById<View?>(R.id.toggle_original) }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fade transitions are assigned before the content view is set.
        window.enterTransition = Fade()
        window.exitTransition = Fade()
        super.onCreate(savedInstanceState)
        window.navigationBarColor = Color.BLACK

        setContentView(binding.root)
        initViews()
        // A record id restores saved results; otherwise translation starts, with a 2000 ms delay
        // that only applies when the user must first go through VipPage.
        if (recordId != -1L) {
            loadRecord(recordId)
        } else {
            translate(delay = 2000L)
        }
        FunReportSdk.getInstance().reportEvent("cam_result_show")
    }

    private fun initViews() {
        // Reads the status bar height once, places the language bar that far down plus 5dp, then
        // removes itself so later inset passes leave the margin alone.
        binding.root.setOnApplyWindowInsetsListener { _, insets ->
            val top = WindowInsetsCompat.toWindowInsetsCompat(insets)
                .getInsets(WindowInsetsCompat.Type.statusBars()).top
            val params = binding.langBar.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = top + dpToPx(5)
            binding.langBar.layoutParams = params
            binding.root.setOnApplyWindowInsetsListener(null)
            insets
        }

        binding.closeIcon.setOnClickListener { onBackPressed() }
        binding.historyIcon.setOnClickListener { PicTranslationRecordPage.start(this) }
        binding.langBar.apply {
            setFunction(fromPage)
            applyDarkTheme()
            setType(1)
            // Languages are set only when the caller passed fromLang; a missing toLang then falls
            // back to "zh".
            if (intent.hasExtra("fromLang")) {
                setFromLang(intent.getStringExtra("fromLang") ?: "auto")
                setToLang(intent.getStringExtra("toLang") ?: "zh")
            }
            // Any language change runs translate again, so it can route through VipPage again.
            setLanguageChangeCallback(object : LangBar.OnLanguageChangeListener {
                override fun onLanguageChanged(from: String, to: String) {
                    translate()
                }
            })
            binding.viewPager.adapter = adapter
            binding.viewPager.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Converts to a 1-based counter, e.g. position 2 of 3 pages shows "3/3".
                    binding.count.text = "${position + 1}/${adapter.itemCount}"
                    binding.indicator.setCurrent(position)
                }
            })
            // showingOriginal is still false here, so the tip offers switching to the original.
            binding.toggleTipText.setText(if (showingOriginal) R.string.pic_translate_toggle_result else R.string.pic_translate_toggle_original)
            binding.translate.setOnClickListener { translate() }
            binding.saveText.setOnClickListener {
                FunReportSdk.getInstance().reportEvent("cam_result_save")
                // Saving does nothing until at least one result exists.
                if (translations.isNotEmpty()) {
                    val record = PicTranslation()
                    // When the page was opened from a record, the new entity carries that record's
                    // id.
                    if (recordId != -1L) {
                        record.id = recordId
                    }
                    var totalSize = 0L
                    // Image paths are stored as a JSON array, and their file sizes are summed into
                    // the record size as the array is built.
                    record.imgPath = JSONArray().let {
                        imageUris.forEach { path ->
                            it.put(path)
                            totalSize += FileUtils.fileSize(File(path))
                        }
                        it.toString()
                    }
                    record.type = "TRANSLATE"
                    // Stored as Gson JSON; loadRecord parses it back as a list of
                    // TranslationResult.
                    record.content = gson.toJson(translations)
                    record.size = totalSize
                    AppDatabase.getInstance().picTranslationDao().insertRecord(record)
                    post(ReportEvent.RECORD_SAVED)
                    // After saving, the record list opens and this page closes.
                    PicTranslationRecordPage.start(this@PicTranslatePage)
                    finish()
                }
            }
            binding.exportText.setOnClickListener {
                FunReportSdk.getInstance().reportEvent("cam_result_export")
                if (translations.isNotEmpty()) {
                    // Shares only the result at the current pager index.
                    ShareDialog(this@PicTranslatePage, listOf(translations[binding.viewPager.currentItem])).show()
                }
            }
            binding.textContent.setOnClickListener {
                FunReportSdk.getInstance().reportEvent("cam_result_text")
                // Joins every result's source and translated text, each followed by a blank line.
                TextDialog(this@PicTranslatePage, StringBuilder().also {
                    translations.forEach { translation ->
                        it.append(translation.sumSrc)
                        it.append("\n\n")
                        it.append(translation.sumDst)
                        it.append("\n\n")
                    }
                }.toString()).show()
            }
            toggleResultView?.setOnClickListener { toggleResult() }
            toggleOriginalView?.setOnClickListener { toggleResult() }
            updateCount()
        }
    }

    /**
     * The free path applies only when the page was opened from the camera and the camera is
     * currently free.
     */
    private fun canTranslateNow(): Boolean {
        return "CAMERA" == fromPage && Data.isCameraFree()
    }

    /**
     * Entitled users translate immediately. Others get VipPage, whose callback runs
     * startTranslating.
     */
    private fun translate(delay: Long = 0L) {
        if (canTranslateNow() || Data.isUserVip() || isPromoEligible()) {
            startTranslating()
            return
        }
        // With a delay, the scan animation plays first; afterwards the translate button is shown
        // so the user can retry if they leave VipPage.
        if (delay > 0) {
            startScanAnimation()
            lifecycleScope.launch {
                delay(delay)
                stopScanAnimation()
                binding.translate.visibility = View.VISIBLE
                VipPage.start(this@PicTranslatePage, fromPage) { startTranslating() }
            }
        } else {
            VipPage.start(this, fromPage) { startTranslating() }
        }
    }

    /**
     * Hides earlier results and disables the language bar so a language change cannot start a
     * second run while this one is active.
     */
    private fun startTranslating() {
        translated = false
        binding.resultGroup.visibility = View.GONE
        toggleGroup?.visibility = View.GONE
        binding.langBar.isEnabled = false
        startScanAnimation()
        translations.clear() // 清除之前的结果
        lifecycleScope.launch {
            val failList = mutableListOf<String>()
            // Images are translated one after another, since each withContext call suspends until
            // that image's callback arrives.
            imageUris.forEach {
                withContext(Dispatchers.IO) {
                    // A null result means the translator reported an error, so the path is
                    // recorded as failed.
                    translateImage(it)?.let { result -> translations.add(result) } ?: failList.add(it)
                }
            }
            stopScanAnimation()
            binding.langBar.isEnabled = true
            if (translations.isNotEmpty()) {
                hasResult = true
                binding.resultGroup.visibility = View.VISIBLE
                toggleGroup?.visibility = View.VISIBLE
                translated = true
                showingOriginal = false
                // Dropping failed paths keeps imageUris aligned with translations, e.g. three
                // images with the second failing leave two paths and two results.
                imageUris.removeAll(failList)
                adapter.notifyDataSetChanged()
                updateCount()
                // showingOriginal was just set to false, so this shows the translated-picture
                // label.
                binding.toggleText.setText(if (showingOriginal) R.string.original_pic else R.string.translate_pic)
                toggleResultView?.isSelected = !showingOriginal
                toggleOriginalView?.isSelected = showingOriginal
            } else {
                binding.translate.visibility = View.VISIBLE
                binding.resultGroup.visibility = View.GONE
                toggleGroup?.visibility = View.GONE
                // When every image failed, the only button on the dialog closes the page.
                MessageDialog(this@PicTranslatePage)
                    .setTitle(getString(R.string.translate_fail_title))
                    .setMessage(getString(R.string.pic_fail))
                    .setPositiveButton(getString(R.string.retry_pic)) {
                        finish()
                    }
                    .show()
            }
        }
    }

    /**
     * Turns the listener callbacks into a suspend result: a result resumes with that result and an
     * error resumes with null. The isActive checks drop callbacks that arrive after cancellation
     * or after the first resume.
     */
    private suspend fun translateImage(picPath: String): TranslationResult? =
        suspendCancellableCoroutine { cont ->
            getTranslator().translateImage(
                picPath,
                binding.langBar.fromLang,
                binding.langBar.toLang,
                object : TranslationResultListener {
                    override fun onError() {
                        if (cont.isActive) {
                            cont.resume(null)
                        }
                    }

                    override fun onResult(result: TranslationResult) {
                        if (cont.isActive) {
                            cont.resume(result)
                        }
                    }
                })
        }

    private fun startScanAnimation() {
        binding.translate.visibility = View.GONE
        binding.scanText.visibility = View.VISIBLE
        binding.scanning.visibility = View.VISIBLE
        // The travel ends 145dp above the screen bottom.
        val scanBottom = getScreenHeight(App.getInstance()) - dpToPx(145)
        // Keyframes at 0, 2 and 4 seconds move the scan line from 100dp above its position down to
        // scanBottom and back to 0, repeating forever.
        val moveAnimator = ObjectAnimator.ofFloat(
            binding.scanning,
            View.TRANSLATION_Y,
            -dpToPx(100f).toFloat(),
            scanBottom.toFloat(),
            0f
        ).apply {
            duration = 4000L
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
        }
        // Ten evenly spaced keyframes keep scaleY at 1 until about the midpoint and then at -1, so
        // the line flips when it reaches the bottom and faces the other way on the way back.
        val flipAnimator = ObjectAnimator.ofFloat(
            binding.scanning,
            View.SCALE_Y,
            1.0f, 1.0f, 1.0f, 1.0f, 1.0f, -1.0f, -1.0f, -1.0f, -1.0f, -1.0f
        ).apply {
            duration = 4000L
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
        }
        val animatorSet = AnimatorSet().apply { playTogether(moveAnimator, flipAnimator) }
        animatorSet.start()
        // Stored in the view tag so stopScanAnimation can cancel the same set.
        binding.scanning.tag = animatorSet
    }

    private fun stopScanAnimation() {
        (binding.scanning.tag as? AnimatorSet)?.cancel()
        binding.scanning.visibility = View.GONE
        binding.scanText.visibility = View.GONE
    }

    override fun onBackPressed() {
        // Without a result (including pages restored by loadRecord), back exits directly.
        if (!hasResult) {
            super.onBackPressed()
            return
        }
        // With a result, confirmation is required; the message depends on whether translation
        // finished, and confirming releases the translator before finishing.
        MessageDialog(this)
            .setMessage(getString(if (translated) R.string.pic_back_prompt_save else R.string.pic_back_prompt))
            .setPositiveButton(getString(R.string.ok)) {
                getTranslator().release()
                finish()
            }
            .show()
    }

    inner class PageAdapter : RecyclerView.Adapter<ImageHolder>() {
        override fun getItemCount(): Int {
            // Counts translated pages while showing results, otherwise original images; after the
            // failure trimming the two sizes match.
            return if (translated && !showingOriginal) translations.size else imageUris.size
        }

        override fun onBindViewHolder(holder: ImageHolder, position: Int) {
            if (translated && !showingOriginal) {
                val result = translations[position]
                // Image loads are skipped once the activity is finishing or destroyed.
                if (!isFinishing && !isDestroyed) {
                    Glide.with(this@PicTranslatePage)
                        .load(File(result.pasteImgPath))
                        .into(holder.imageView)
                }
            } else {
                val path = imageUris[position]
                if (!isFinishing && !isDestroyed) {
                    Glide.with(this@PicTranslatePage)
                        .load(File(path))
                        .into(holder.imageView)
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): ImageHolder {
            // Each page is a full-size image with 20dp rounded top corners; tapping it switches
            // views only after translation has finished.
            val imageView = ShapeableImageView(this@PicTranslatePage).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
                shapeAppearanceModel =
                    ShapeAppearanceModel.builder()
                        .setTopLeftCorner(0, dpToPx(20f).toFloat())
                        .setTopRightCorner(0, dpToPx(20f).toFloat())
                        .build()
                setOnClickListener {
                    if (translated) {
                        toggleResult()
                    }
                }
            }
            return ImageHolder(imageView)
        }
    }

    /**
     * Flips between original and translated views, updates both labels and the selection state,
     * and rebinds all pages so the images swap.
     */
    private fun toggleResult() {
        showingOriginal = !showingOriginal
        binding.toggleTipText.setText(
            if (showingOriginal) {
                R.string.pic_translate_toggle_result
            } else {
                R.string.pic_translate_toggle_original
            }
        )
        binding.toggleText.setText(
            if (showingOriginal) {
                R.string.original_pic
            } else {
                R.string.translate_pic
            }
        )
        toggleResultView?.isSelected = !showingOriginal
        toggleOriginalView?.isSelected = showingOriginal
        adapter.notifyDataSetChanged()
    }

    /**
     * Jumps to the first page, then shows the counter and indicator only for more than one page,
     * e.g. one image hides both.
     */
    private fun updateCount() {
        if (adapter.itemCount > 0) {
            binding.viewPager.currentItem = 0
        }
        binding.indicator.setTotal(adapter.itemCount)
        if (adapter.itemCount > 1) {
            binding.count.visibility = View.VISIBLE
            binding.count.text = "1/${adapter.itemCount}"
            binding.indicator.visibility = View.VISIBLE
        } else {
            binding.count.visibility = View.GONE
            binding.indicator.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Frees the translator when the page is destroyed.
        getTranslator().release()
        super.onDestroy()
    }

    private fun loadRecord(recordId: Long) {
        // Any exception thrown by the database or Gson is caught and discarded by runCatching, and
        // the page stays as it is.
        runCatching {
            // A missing record closes the page.
            val record = AppDatabase.getInstance().picTranslationDao().getById(recordId) ?: return finish()
            imageUris.addAll(record.imageArrayList())
            val list = gson.fromJson<List<TranslationResult>?>(
                record.content,
                ParameterizedTypeImpl(TranslationResult::class.java)
            )
            translations.addAll(list ?: emptyList())
            // A record without images or results is deleted and the page closes with a toast.
            if (imageUris.isEmpty() || translations.isEmpty()) {
                AppDatabase.getInstance().picTranslationDao().deleteByIds(listOf(recordId))
                showToast(R.string.failed_to_view_pic_record)
                finish()
                return
            }
            binding.translate.visibility = View.GONE
            binding.resultGroup.visibility = View.VISIBLE
            toggleGroup?.visibility = View.VISIBLE
            translated = true
            showingOriginal = false
            adapter.notifyDataSetChanged()
            updateCount()
            // The language bar takes its languages from the first stored result.
            translations.firstOrNull()?.also {
                binding.langBar.setFromLang(it.from)
                binding.langBar.setToLang(it.to)
            }
            binding.toggleText.setText(if (showingOriginal) R.string.original_pic else R.string.translate_pic)
            toggleResultView?.isSelected = !showingOriginal
            toggleOriginalView?.isSelected = showingOriginal
        }
    }

    companion object {
        /**
         * The language extras are added only when non-null, which matches the hasExtra check in
         * initViews; options carries any transition bundle.
         */
        fun start(
            context: Activity,
            uri: ArrayList<String>,
            fromLang: String? = null,
            toLang: String? = null,
            from: String,
            options: ActivityOptions? = null
        ) {
            val intent = Intent(context, PicTranslatePage::class.java).apply {
                putExtra("uri", uri)
                fromLang?.also { putExtra("fromLang", it) }
                toLang?.also { putExtra("toLang", it) }
                putExtra("fromPage", from)
            }
            context.startActivity(intent, options?.toBundle())
        }

        fun startFromRecord(context: Context, id: Long?) {
            val intent = Intent(context, PicTranslatePage::class.java).apply {
                // A null id is stored as -1, and "record" becomes the page origin.
                putExtra("id", id ?: -1L)
                putExtra("fromPage", "record")
            }
            context.startActivity(intent)
        }
    }

    /**
     * Holds the single image view that PageAdapter creates and binds.
     */
    inner class ImageHolder(val imageView: ShapeableImageView) : RecyclerView.ViewHolder(imageView)
}
