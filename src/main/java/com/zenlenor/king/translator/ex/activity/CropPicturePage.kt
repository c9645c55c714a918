/*
 * Shows the image URIs from the launching intent in a ViewPager2, where ImageEditAdapter lets the
 * user rotate, flip and crop them, with a language bar preset from the intent's languages. The
 * done button returns the adapter's selected URIs plus both languages. The confirm button returns
 * only the languages. Both finish with RESULT_OK. The adapter gets the pager's measured size only
 * after the first layout pass, and the page counter follows currentPosition, which the page
 * callback keeps up to date.
 */
package com.zenlenor.king.translator.ex.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager2.widget.ViewPager2

import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.dpToPx
import com.tools.app.v7ui.adapter.ImageEditAdapter

import app.binding.ActivityCropPictureBinding

class CropPicturePage : BaseActivity() {

	// 调用绑定类的静态 inflate 方法
	private val binding by lazy {
		ActivityCropPictureBinding.inflate(layoutInflater)
	}
	private val adapter = ImageEditAdapter(this)
	/**
	 * Stays null when the intent carries no "uri" list, in which case the pager is left without an
	 * adapter.
	 */
	private var imageUris: ArrayList<String>? = null
	private var currentPosition = 0
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		window.navigationBarColor = resources.getColor(R.color.F2C2C36) //设置底部导航按钮背景色
		setContentView(binding.root)

		binding.root.setOnApplyWindowInsetsListener { _, insets ->
			val barParams = binding.langBar.layoutParams as ConstraintLayout.LayoutParams
			val statusBarsInsets = WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.statusBars())
			// Keeps the bar 5 dp below the status bar's height, whatever that inset is on the
			// device.
			barParams.topMargin = dpToPx(5) + statusBarsInsets.top
			binding.langBar.layoutParams = barParams
			// Because the listener is cleared, later inset changes do not move the bar again.
			binding.root.setOnApplyWindowInsetsListener(null) // 只处理一次
			insets
		}

		binding.langBar.viewBinding.apply {
			fromArrow.setImageResource(R.drawable.icon_lang_select)
			toArrow.setImageResource(R.drawable.icon_lang_select)
			exchangeButton.setImageResource(R.drawable.lang_s_v7)
		}

		// 接收传入的图片列表
		intent.getStringArrayListExtra("uri").let { uris ->
			imageUris = uris
			// Returning here skips the adapter, the counter setup and the crop listener, but the
			// buttons below are still wired.
			if (uris == null) return@let
			// 设置裁切页 ViewPager 适配器
			binding.viewPager.adapter = adapter
			// 加载图片列表到 adapter
			adapter.setImages(uris, true, false)//裁切页
			// 只有多张图片才显示页码
			if (uris.size > 1) {
				binding.imageCount.visibility = View.VISIBLE
				binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
					override fun onPageSelected(position: Int) {
						super.onPageSelected(position)
						// Position is 0-based; updateImageCount shows it plus one, so the third
						// page reads as 3.
						currentPosition = position
						updateImageCount()
					}
				})
			} else {
				binding.imageCount.visibility = View.GONE
			}
			// The label shows the cancel text while the adapter reports crop mode as on.
			adapter.setCropListener { isCrop ->
				if (isCrop) binding.cropText.setText(R.string.crop_text_cancel)
				else binding.cropText.setText(R.string.crop_text)
			}
		}

		// Returns only the languages, with no "resultList" extra, unlike the done button.
		binding.confirmButton.setOnClickListener {
			val intent = Intent().apply {
				putExtra("fromLang", binding.langBar.getFromLang())
				putExtra("toLang", binding.langBar.getToLang())
			}
			setResult(Activity.RESULT_OK, intent)
			finish()
		}

		binding.doneButton.setOnClickListener {
			//获取裁切后的图片
			val croppedUris = adapter.getSelectedUris()
			//返回结果
			val intent = Intent().apply {
				putStringArrayListExtra("resultList", croppedUris)
				putExtra("fromLang", binding.langBar.getFromLang())
				putExtra("toLang", binding.langBar.getToLang())
			}
			setResult(Activity.RESULT_OK, intent)
			finish()
		}

		binding.rotateButton.setOnClickListener { adapter.rotate() }
		binding.flipButton.setOnClickListener { adapter.flip() }
		binding.cropText.setOnClickListener { adapter.toggleCrop() }

		// Reads the lazy fromLang and toLang here, so a missing extra reaches the bar as an empty
		// string.
		setupCropView()

		//在 ViewPager 尺寸确定后设置
		binding.viewPager.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				// Removing the listener first means only the first measured size reaches the
				// adapter.
				binding.viewPager.viewTreeObserver.removeOnGlobalLayoutListener(this)
				adapter.setViewSize(binding.viewPager.width, binding.viewPager.height)
			}
		})
		// Sets the adapter's current item to 0 and fills the label, even when a single image keeps
		// the label hidden.
		updateImageCount()
	}

	override fun isLightStatusBar(): Boolean {
		return false
	}

	override fun isFullScreen(): Boolean {
		return true
	}

	private fun setupCropView() {
		binding.langBar.setType(1)
		// 接收外部传入语言，有默认值
		binding.langBar.setFromLang(fromLang)
		binding.langBar.setToLang(toLang)
	}


	fun updateImageCount() {
		adapter.setCurrentItem(currentPosition)
		binding.imageCount.text = String.format(resources.getString(R.string.multi_count), currentPosition + 1, imageUris?.size)
	}

	/**
	 * Lazy, so the intent is read on first use in setupCropView, not at construction.
	 */
	private val fromLang: String by lazy {
		intent.getStringExtra("fromLang") ?: ""
	}
	private val toLang: String by lazy {
		intent.getStringExtra("toLang") ?: ""
	}

	companion object {
		/**
		 * The keys used here must match the ones onCreate reads: "uri", "fromLang" and "toLang".
		 */
		fun createIntent(context: Context, uri: ArrayList<String>, fromLang: String, toLang: String): Intent {
			return Intent(context, CropPicturePage::class.java).apply {
				putExtra("uri", uri)
				putExtra("fromLang", fromLang)
				putExtra("toLang", toLang)
			}
		}
	}
}
