/*
 * Shows a swipeable pager of image results passed in as a JSON list, with back, save, share and
 * info actions that act on the page currently shown. start packs the JSON text and a start index
 * into the intent extras. onCreate sets fade transitions, attaches the layout and wires the
 * buttons in initView, then loadPictures parses the list, fills the adapter and jumps to the start
 * index. A page-change callback keeps currentPosition in step with the pager, and the counter and
 * every action read pictures at that index.
 */
package com.zenlenor.king.translator.ex.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.transition.Fade
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import bean.ImageBean
import com.google.gson.reflect.TypeToken
import com.zenlenor.king.translator.App
import com.tools.app.R
import com.tools.app.audio.AudioHelper
import com.tools.app.base.BaseActivity
import com.tools.app.common.dp
import com.tools.app.common.ensureWriteStoragePermission
import com.tools.app.common.gson
import com.tools.app.common.setOnClickListeners
import com.tools.app.common.showToast
import com.tools.app.v7ui.dialog.ImagePairAdapter
import com.tools.app.v7ui.dialog.InfoDialog
import com.tools.app.v7ui.dialog.ShareDialog
import app.binding.ActivityBigPictureBinding
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.MediaSaver

class BigPicturePage : BaseActivity() {

    // The binding comes from its static inflate method.
    private val binding: ActivityBigPictureBinding by lazy {
        ActivityBigPictureBinding.inflate(layoutInflater)
    }

    /**
     * JSON text of the ImageBean list, as put into the intent by start.
     */
    private val beanStr: String by lazy { intent.getStringExtra("bean") ?: "{}" }
    /**
     * Index of the page to show first; 0 when the extra is missing.
     */
    private val initialPosition: Int by lazy { intent.getIntExtra("position", 0) }
    private var pictures: ArrayList<ImageBean> = arrayListOf()
    private val adapter = ImagePairAdapter(this)
    /**
     * Zero-based index of the shown page, written only by the page-change callback.
     */
    private var currentPosition = 0

    override fun isImmersiveMode(): Boolean {
        return true
    }

    override fun isTransparentStatusBar(): Boolean {
        return true
    }


    companion object {
        fun start(context: Activity, beanStr: String, position: Int) {
            val intent = Intent(context, BigPicturePage::class.java)
            intent.run {
                putExtra("bean", beanStr)
                putExtra("position", position)
            }
            context.startActivity(intent)
        }
    }

    private fun loadPictures() {
        // The anonymous TypeToken subclass keeps the ArrayList<ImageBean> element type at runtime,
        // so Gson builds ImageBean items.
        pictures = gson.fromJson(beanStr, object : TypeToken<ArrayList<ImageBean>>() {}.type)
        binding.viewPager.adapter = adapter
        // Registered before setCurrentItem below, so the jump to initialPosition also updates
        // currentPosition, the counter and the bigSwitch visibility.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPosition = position
                updateCountText()
                if (adapter.isItemComplete(currentPosition)) {
                    binding.bigSwitch.visibility = View.VISIBLE
                } else {
                    binding.bigSwitch.visibility = View.GONE
                }
            }
        })
        adapter.setData(pictures)
        // The counter appears only for two or more pictures; for example, the second of three
        // shows format(2, 3).
        if (pictures.size > 1) {
            binding.imageCount.visibility = View.VISIBLE
            updateCountText()
        }
        // Page 0 is already the pager's starting item, so only a later index needs the jump; false
        // skips the scroll animation.
        if (initialPosition > 0) {
            binding.viewPager.setCurrentItem(initialPosition, false)
        }
    }

    private fun initView() {
        // Places the back button below the status bar, for example a 24 px inset plus dp(17). The
        // listener removes itself, so only the first inset dispatch is applied.
        binding.root.setOnApplyWindowInsetsListener { _, insets ->
            val top = WindowInsetsCompat.toWindowInsetsCompat(insets)
                .getInsets(WindowInsetsCompat.Type.statusBars()).top
            val lp = binding.backButton.layoutParams as ConstraintLayout.LayoutParams
            lp.topMargin = top + dp(17)
            binding.backButton.layoutParams = lp
            binding.root.setOnApplyWindowInsetsListener(null)
            insets
        }
        binding.backButton.setOnClickListener {
            finish()
        }
        // Both save buttons share one handler, and it runs only inside
        // ensureWriteStoragePermission's callback.
        setOnClickListeners(binding.saveLeft, binding.saveRight) {
            ensureWriteStoragePermission(this@BigPicturePage) {
                // Reading the file and saving the image run on the IO dispatcher, off the main
                // thread.
                lifecycleScope.launch(Dispatchers.IO) {
                    // A picture with no result or no paste path is skipped without a toast.
                    val srcFile = pictures[currentPosition].result?.pasteImgPath ?: return@launch
                    val input = FileInputStream(srcFile)
                    MediaSaver.saveImage(input, App.getInstance(), AudioHelper.getMimeType(srcFile), null)
                    showToast(R.string.save_success)
                }
            }
        }
        binding.shareButton.setOnClickListener {
            // The share dialog opens only when the current picture has a result.
            pictures[currentPosition].result?.let { ShareDialog(this, arrayListOf(it)).show() }
        }
        setOnClickListeners(binding.infoLeft, binding.infoRight) {
            // A null sumSrc or sumDst is passed as empty text.
            InfoDialog(this, pictures[currentPosition].result?.sumSrc.orEmpty(), pictures[currentPosition].result?.sumDst.orEmpty()).show()
        }
    }

    private fun updateCountText() {
        // The position is zero-based, so the first page shows 1.
        binding.imageCount.text = getString(R.string.multi_count).format(currentPosition + 1, pictures.size)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.enterTransition = Fade()
        window.exitTransition = Fade()
        super.onCreate(savedInstanceState)
        window.navigationBarColor = Color.BLACK
        setContentView(binding.root)
        initView()
        // Handlers from initView read pictures only on click, after loadPictures has filled it.
        loadPictures()
    }
}
