/*
 * Runs the main translation screen: a settings drawer, a language bar, an input view and a
 * RecyclerView that joins a welcome row, an index row and the chat history. Each kind of input
 * (text, voice, picked images, camera results, documents) goes through requireVipAccess, is stored
 * as Translate7 rows by saveTranslate, and is then sent to getTranslator() with a callback object
 * that gets the result. The chat list is filled by a database flow of recent Translate7 rows
 * collected in initData, so saving a row is what puts it on screen. The offline-mode flag in Data
 * (setVip / isPrefVip) is shared by the language bar, the input view and the text path.
 * onViewCreated runs initView, which attaches the adapters, before initData starts the flows that
 * feed them.
 */
package com.tools.app.v7ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bean.DocBean
import bean.ImageBean
import bean.TextBean
import bean.VoiceBean
import com.blankj.utilcode.util.ActivityUtils
import com.`fun`.report.sdk.FunReportSdk
import com.google.gson.reflect.TypeToken
import com.zenlenor.king.translator.App
import com.zenlenor.king.translator.ex.activity.AboutV7Page
import com.zenlenor.king.translator.ex.activity.CameraV7Page
import com.zenlenor.king.translator.ex.activity.ChatPage
import com.zenlenor.king.translator.ex.activity.FeedBackPage
import com.zenlenor.king.translator.ex.activity.OfflineManageV7Page
import com.zenlenor.king.translator.ex.activity.PurchasePage
import com.zenlenor.king.translator.ex.activity.TranslationHistoryPage
import com.zenlenor.king.translator.ex.view.LangBar
import com.zenlenor.king.translator.ui.PhraseGroupPage
import com.zenlenor.king.translator.ui.RealtimePage
import com.tools.app.Event
import com.tools.app.R
import com.tools.app.base.BaseDialog
import com.tools.app.base.BaseFragment
import com.tools.app.common.Data
import com.tools.app.common.FileUtils
import com.tools.app.common.LanguageRepository
import com.tools.app.common.UIHelper
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.ensureWriteStoragePermission
import com.tools.app.common.getGson
import com.tools.app.common.getLanguageCount
import com.tools.app.common.isLanguageAvailable
import com.tools.app.common.requireVipAccess
import com.tools.app.common.showToast
import com.tools.app.common.showToastRes
import com.tools.app.db.AppDatabase
import com.tools.app.db.Translate7
import com.tools.app.flowbus.observeEvent
import com.tools.app.request.ApiTranslator
import com.tools.app.request.TranslationResult
import com.tools.app.request.getTranslator
import com.tools.app.request.isOfflineSupport
import com.tools.app.utils.logDebug
import com.tools.app.v7ui.adapter.MainChatAdapter
import com.tools.app.v7ui.dialog.ExportTipDialog
import com.tools.app.v7ui.dialog.MessageDialog
import com.tools.app.v7ui.dialog.ShareDialog
import com.tools.pay.PaySdk
import app.binding.MainFragmentV7Binding
import dialog.PromptDialog
import listener.ChatInputListener
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import paymodel.UserInfo

/**
 * Implements ChatInputListener and registers itself on binding.inputView in initView, so sends,
 * clicks and layout changes from the input view come back to the overrides below.
 */
class MainFragment7 : BaseFragment(), ChatInputListener {
	/**
	 * Rebuilt on each document click and kept here so openDocument can dismiss it once a file has
	 * been picked. It stays null until the first click.
	 */
	private var docDialog: ExportTipDialog? = null

	/**
	 * Lazy and tied to the fragment object. onCreateView returns this same root each time, and
	 * every method reaches views through it.
	 */
	internal val binding: MainFragmentV7Binding by lazy {
		MainFragmentV7Binding.inflate(
			layoutInflater
		)
	}

	/**
	 * Launched with true from onPhotoClick. A null or empty result is dropped in onImagesPicked.
	 */
	private val photoLauncher = registerForActivityResult(ImagePickContract()) { uris ->
		this.onImagesPicked(uris)
	}

	/**
	 * Launched with null from the ExportTipDialog callback. The picked Uri is checked in
	 * onDocPicked.
	 */
	private val docLauncher = registerForActivityResult(FilePickContract()) { uri ->
		this.onDocPicked(uri)
	}

	// 使用Activity Result API处理相机返回
	private val cameraLauncher = registerForActivityResult(
		ActivityResultContracts.StartActivityForResult()
	) { result ->
		this.onCameraResult(result)
	}


	/**
	 * Goes on only for RESULT_OK with a non-empty "resultList". The languages are copied onto the
	 * bar only when both are present, because prepareImageTranslate later reads the bar and not
	 * these extras.
	 */
	private fun onCameraResult(result: ActivityResult) {
		if (result.resultCode == Activity.RESULT_OK) {
			val resultList = result.data?.getStringArrayListExtra("resultList") ?: arrayListOf()
			val fromLang = result.data?.getStringExtra("fromLang")
			val toLang = result.data?.getStringExtra("toLang")
			if (resultList.size > 0) {
				if (!fromLang.isNullOrEmpty() && !toLang.isNullOrEmpty()) {
					binding.langBar.setFromLang(fromLang)
					binding.langBar.setToLang(toLang)
				}
				// The "camera" tag goes to requireVipAccess. One path goes to the single-image
				// flow, and for example three paths become a three-item ImageBean list.
				prepareImageTranslate(resultList, "camera")
			}
		}
	}

	/**
	 * Rows are ordered welcome, index, chat, as added in initView. Scroll positions over the whole
	 * list depend on that order.
	 */
	private val concatAdapter: ConcatAdapter = ConcatAdapter()
	private val welcomeAdapter by lazy { WelcomeAdapter(this) }
	private val indexAdapter by lazy { IndexAdapter(this) }
	/**
	 * Built eagerly because initView registers an insert observer on it and attaches it to
	 * concatAdapter.
	 */
	internal val chatAdapter: MainChatAdapter = MainChatAdapter(ChatAdapterListener(this))

	/**
	 * Does nothing once the fragment is detached and getActivity() is null. Otherwise it hands the
	 * activity and an ImageSaveTask to ensureWriteStoragePermission.
	 */
	private fun saveImagesToGallery(resultList: ArrayList<TranslationResult>) {
		val activity = getActivity()
		if (activity != null) {
			ensureWriteStoragePermission(activity, ImageSaveTask(activity, resultList))
		}
	}

	/**
	 * Shows the dialog on the top activity from ActivityUtils rather than the host activity, and
	 * reports the export event first.
	 */
	internal fun showImageExportDialog(resultList: ArrayList<TranslationResult>) {
		FunReportSdk.getInstance().reportEvent("cam_result_export")
		ShareDialog(ActivityUtils.getTopActivity(), resultList).show()
	}

	/**
	 * Both flows are collected with collectLatest in the fragment's lifecycleScope, so a new
	 * emission cancels the collector's work on the previous one.
	 */
	private fun initData() {
		lifecycleScope.launch {
			//UserInfoFlow
			Data.getUserInfoFlow().collectLatest(UserInfoCollector(this@MainFragment7))
		}
		//Translate7Flow
		lifecycleScope.launch {
			val dao = AppDatabase.getInstance().translate7Dao()
			// Only the most recent pageSize() rows are watched, and each emission goes to
			// Translate7Collector.
			dao.selectRecentlyByLessThanId(limit = LanguageRepository.pageSize())
				.collectLatest(Translate7Collector(this@MainFragment7))
		}
		binding.langBar.languageChangeCallback =
			object : LangBar.LanguageChangeCallback {
				override fun onLanguagesChanged(fromLang: String, toLang: String) {
					// Any language change clears the offline flag, so translateTextMessage falls
					// back to translateText until the user turns offline mode on again.
					Data.setVip(false)
					binding.langBar.applyAutoLang()
					binding.inputView.updateOfflineMode(false)
				}
			}
		val busKey = Event.OfflineLangPackageEvent::class.java.simpleName
		observeEvent(busKey) {
			// Other OfflineLangPackageEvent values on this key are ignored. Only one equal to
			// refreshEvent() resets the input view.
			if (it == Event.OfflineLangPackageEvent.refreshEvent()) {
				binding.inputView.updateOfflineMode(false)
			}
		}
	}

	private fun initSettingListeners() {
		// An empty listener makes the drawer root clickable, so taps on it are used up and do not
		// reach the views behind the drawer.
		binding.drawerMenu.root.setOnClickListener {
			//do nothing
		}
		// A VIP opens subscription management and a logged-out user is sent to login. A logged-in
		// non-VIP gets no response.
		binding.drawerMenu.userLayout.setOnClickListener {
			if (Data.isUserVip()) {
				UIHelper.openSubscribeManage(getHostActivity())
			} else {
				if (!PaySdk.isLoggedIn()) {
					// 未登录，跳登录
					UIHelper.openLogin(getHostActivity())
				}
			}
		}
		binding.drawerMenu.vipLayout.setOnClickListener {
			if (Data.isUserVip()) {
				UIHelper.openSubscribeManage(getHostActivity())
			} else {
				PurchasePage.start(
					getHostActivity(),
					"setting"
				)
			}
		}
		// Visibility is set once when the view is built, from isOfflineSupport().
		binding.drawerMenu.menuOffline.visibility = if (isOfflineSupport()) View.VISIBLE else View.GONE
		binding.drawerMenu.menuOffline.setOnClickListener {
			FunReportSdk.getInstance().reportEvent("offline")
			getHostActivity().startActivity(
				Intent(
					getHostActivity(),
					OfflineManageV7Page::class.java
				)
			)
		}
		binding.drawerMenu.menuFeedback.setOnClickListener {
			FunReportSdk.getInstance().reportEvent("setting_feedback")
			startActivity(Intent(getHostActivity(), FeedBackPage::class.java))
		}
		binding.drawerMenu.menuSettings.setOnClickListener {
			UIHelper.openSettings(getHostActivity())
		}
		binding.drawerMenu.menuAbout.setOnClickListener {
			getHostActivity().startActivity(
				Intent(
					getHostActivity(),
					AboutV7Page::class.java
				)
			)
		}
		// Logged-out users only get a toast. Otherwise a confirmation shows the current nickname,
		// when it is non-empty, above the logout text.
		binding.drawerMenu.menuLogout.setOnClickListener {
			if (!PaySdk.isLoggedIn()) {
				showToastRes(R.string.not_login_tip)
			} else {
				MessageDialog(getHostActivity())
					.setTitle(
						getHostActivity().getString(R.string.common_tips)
					)
					.setMessage(SpannableStringBuilder().apply {
						// Casts the flow's current value to UserInfo, so it depends on that flow
						// holding a UserInfo here.
						val userInfo = Data.getUserInfoFlow().value as UserInfo
						val nickname = userInfo.nickname
						if (!nickname.isNullOrEmpty()) {
							append(getHostActivity().getString(R.string.current_nickname, nickname))
							append("\n")
						}
						append(getHostActivity().getString(R.string.logout_tip))
					}.toString())
					.setPositiveButton(
						getHostActivity().getString(R.string.ok),
						1
					) {
						// Closes the drawer before clearSession starts. The coroutine runs in the
						// host activity's scope, not the fragment's.
						binding.root.closeDrawer(binding.drawerMenu.root)
						getHostActivity().lifecycleScope.launch {
							clearSession(
								this@MainFragment7
							)
						}
					}
					.show() // 显示弹窗
			}
		}
		// Unlike logout, there is no login check here. Confirming runs unregisterAccount in the
		// host activity's scope.
		binding.drawerMenu.menuUnregister.setOnClickListener {
			MessageDialog(getHostActivity())
				.setTitle(
					getHostActivity().getString(R.string.common_tips)
				)
				.setMessage(getHostActivity().getString(R.string.unregister_tip))
				.setPositiveButton(
					getHostActivity().getString(R.string.ok),
					1
				) {
					getHostActivity().lifecycleScope.launch {
						unregisterAccount()
					}
				}
				.show()
		}
	}

	private fun initView() {
		binding.vipBanner.setOnClickListener {
			PurchasePage.start(
				getHostActivity(),
				"bannerH"
			)
		}
		binding.inputView.setOnInputViewStateChangeListener(this@MainFragment7)
		// The bar always starts on "auto" as its source language. onVoiceSent swaps this for "zh"
		// when a voice message is sent.
		binding.langBar.setFromLang("auto")
		binding.ivSetting.setOnClickListener {
			FunReportSdk.getInstance().reportEvent("home_setting")
			binding.root.openDrawer(binding.drawerMenu.root)
		}
		//icon
		val viewBinding = binding.langBar.viewBinding
		viewBinding.fromArrow.setImageResource(R.drawable.icon_lang_select)
		viewBinding.toArrow.setImageResource(R.drawable.icon_lang_select)
		viewBinding.exchangeButton.setImageResource(R.drawable.icon_lang_exchange)
		//recyclerview
		val layoutManager = LinearLayoutManager(getHostActivity())
		binding.chatLayout.recyclerView.layoutManager = layoutManager
		// positionStart counts from the start of chatAdapter; scrollToLastInserted's +1 is the last inserted row past the welcome and index rows.
		chatAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
			override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
				// Each insert batch starts its own coroutine, which scrolls after a delay using
				// the chat-relative positionStart.
				super.onItemRangeInserted(positionStart, itemCount)
				lifecycleScope.launch {
					scrollAfterInsertDelay(positionStart, itemCount)
				}
			}
		})
		concatAdapter.addAdapter(welcomeAdapter)
		concatAdapter.addAdapter(indexAdapter)
		concatAdapter.addAdapter(chatAdapter)
		binding.chatLayout.recyclerView.adapter = concatAdapter
		// Drawer listeners are wired last, after the drawer's owning binding is ready.
		initSettingListeners()
	}

	private fun onImagesPicked(uris: List<Uri>?) {
		if (uris.isNullOrEmpty()) {
			return
		}
		// ImagesPickedTask runs on Dispatchers.IO with the picked URIs and this fragment.
		lifecycleScope.launch(Dispatchers.IO, block = ImagesPickedTask(uris, this@MainFragment7))
	}

	private fun onDocPicked(uri: Uri?) {
		if (uri == null) {
			return
		}
		//确认是否有效
		val fileType = FileUtils.getMimeType(App.getInstance(), uri)
		logDebug("select file uri=$uri mimeType = $fileType")
		// Only MIME types that are keys of supportedDocTypes() are opened. Anything else gets an
		// "unsupported" prompt and nothing is saved.
		if (LanguageRepository.supportedDocTypes().keys.contains(fileType)) {
			openDocument(uri, fileType)
		} else {
			val dialog = PromptDialog(requireContext())
			dialog.setTitle(getString(R.string.doc_trans_unsupported_title))
			dialog.setMessage(getString(R.string.doc_trans_unsupported_content))
			dialog.show()
		}
	}

	/**
	 * source is a JSON array of ImageBean. With id > 0 the existing child row is rewritten and failed
	 * items (status 2) are reset to 0. With id 0 a parent row (man 0) keeps the original JSON and
	 * a child row (man 1) gets the list with every status set to 0. Both rows use type 2.
	 */
	internal fun translateMultipleImages(
		source: String,
		fromLang: String,
		toLang: String,
		id: Long = 0
	) {

		val beans: ArrayList<ImageBean> =
			getGson()
				.fromJson(
					source,
					object : TypeToken<ArrayList<ImageBean>>() {}.type
				)

		// On the retry path parentId stays null, and that null is passed to both the save and
		// MultipleImgTranslateTask.
		var parentId: Long? = null
		var childId: Long
		if (id > 0) {
			childId = id
			beans.forEach {
				if (it.status == 2) {
					it.status = 0
				}
			}
			val json: String = getGson().toJson(beans)
			saveTranslate(
				json,
				fromLang,
				toLang,
				parentId,
				1,
				childId,
				2
			)
		} else {
			// The parent row is saved first so its returned id can be set as the child's parentId.
			parentId = saveTranslate(
				source,
				fromLang,
				toLang,
				null,
				0,
				type = 2
			)
			// Runs after the parent has stored the untouched JSON, so only the child row gets the
			// reset statuses.
			beans.forEach { it.status = 0 }
			val json: String = getGson().toJson(beans)
			childId = saveTranslate(
				json,
				fromLang,
				toLang,
				parentId,
				1,
				type = 2
			)
		}
		// The task receives the bean list with reset statuses and both row ids, so it can update
		// the child row as images finish.
		lifecycleScope.launch(
			block = MultipleImgTranslateTask(beans, this@MainFragment7, fromLang, toLang, parentId, childId)
		)
	}

	/**
	 * Returns the saved row id. With id > 0 it loads the stored row and overwrites its fields.
	 * Otherwise, or when getById finds nothing, it fills a new Translate7 that keeps the given id.
	 */
	internal fun saveTranslate(
		source: String,
		fromLang: String,
		toLang: String,
		parentId: Long?,
		man: Int,
		id: Long = 0,
		type: Int
	): Long {
		val dao = AppDatabase.getInstance().translate7Dao()
		val stored = if (id > 0) {
			dao.getById(id)
		} else {
			null
		}
		val bean = stored ?: Translate7()
		bean.id = id
		bean.type = type
		bean.fromLang = fromLang
		bean.toLang = toLang
		bean.source = source
		bean.man = man
		// The display names always come from the bar, even when the fromLang/toLang parameters
		// differ from it, as on retries.
		bean.fromLangStr = binding.langBar.getFromTextStr()
		bean.toLangStr = binding.langBar.getToTextStr()
		bean.parentId = parentId
		// For example, translateText saves with id 0, type 0, man 0 and parent null, then uses the
		// id returned here as the key for its callback.
		return AppDatabase.getInstance().translate7Dao().saveAndGetId(bean)
	}

	/**
	 * f is passed to requireVipAccess as the source tag. One path goes to the single-image flow,
	 * more go to the multi-image flow. paths[0] needs a non-empty list; onCameraResult checks this
	 * before calling.
	 */
	internal fun prepareImageTranslate(paths: ArrayList<String>, f: String) {
		requireVipAccess(
			getHostActivity(),
			f
		) {
			// Read inside the access lambda, so the languages are the bar's values at the moment
			// access is granted.
			val fromLang = binding.langBar.fromLang
			val toLang = binding.langBar.toLang

			if (paths.size > 1) {
				val imgList = ArrayList<ImageBean>()
				paths.forEach { imagePath ->
					imgList.add(ImageBean().apply { path = imagePath })
				}
				val json = getGson().toJson(imgList)
				translateMultipleImages(json, fromLang, toLang)
			} else {
				translateImageFile(paths[0], fromLang, toLang)
			}
		}
	}

	private fun translateTextMessage(text: String, fromLang: String, toLang: String) {
		// The offline path needs all of these: both languages available, offline support, and the
		// offline flag set. For example, isOfflineSupport() true but isPrefVip() false still goes
		// to translateText.
		if (isLanguageAvailable(fromLang) && isLanguageAvailable(toLang)) {
			//如果是离线vip 支持离线包 本地翻译
			if (!isOfflineSupport() || !Data.isPrefVip()) {
				translateText(text, fromLang, toLang)
			} else {
				lifecycleScope.launch {
					prepareTextTranslateTask(fromLang, this@MainFragment7, toLang, text)
				}
			}
		} else {
			//直接api翻译
			translateText(text, fromLang, toLang)
		}
	}

	private fun scrollToEnd() {
		// 尝试滚动到底部
		lifecycleScope.launch(Dispatchers.Main) {
			delay(50)
			binding.chatLayout.recyclerView.scrollToPosition(concatAdapter.itemCount - 1)
		}
	}

	override fun onInputViewStateChanged(isOpen: Boolean) {
		scrollToEnd()
	}

	override fun onInputLayoutChanged() {
		scrollToEnd()
	}

	override fun onTextSent(text: String) {
		requireVipAccess(getHostActivity(), "text") {
			// The languages are read only after requireVipAccess grants access.
			val fromLang = binding.langBar.fromLang
			val toLang = binding.langBar.toLang
			translateTextMessage(text, fromLang, toLang)
		}
	}

	override fun onVoiceSent(milliseconds: Long, voicePath: String) {
		requireVipAccess(
			getHostActivity(),
			"voice"
		) {
			var voiceFromLang = binding.langBar.fromLang
			// Voice messages never keep "auto" as the source. Both the bar and the local value
			// switch to "zh".
			if (voiceFromLang == "auto") {
				binding.langBar.setFromLang("zh")
				voiceFromLang = "zh"
			}
			val voiceToLang = binding.langBar.toLang

			val voiceBean = VoiceBean(voicePath, milliseconds)
			val json = getGson().toJson(voiceBean)
			// The parent row (type 6, man 0) holds VoiceBean JSON before talkSourceId is set.
			// translateVoice then saves the linked child row.
			val talkSourceId =
				saveTranslate(json, voiceFromLang, voiceToLang, null, 0, type = 6)
			translateVoice(voiceFromLang, voiceToLang, voicePath, talkSourceId, voiceBean)
		}
	}

	override fun onPhotoClick() {
		FunReportSdk.getInstance().reportEvent("home_more_photo")
		photoLauncher.launch(true)
	}

	override fun onCameraClick() {
		FunReportSdk.getInstance().reportEvent("home_camera")
		// 使用Activity Result API启动相机
		cameraLauncher.launch(
			CameraV7Page.newIntent(
				getHostActivity(),
				"CAMERA",
				binding.langBar.fromLang,
				binding.langBar.toLang
			)
		)
	}

	override fun onDocTranslateClick() {
		//弹窗
		FunReportSdk.getInstance().reportEvent("home_more_doc")
		// A new dialog each click. Its action opens the document picker, and openDocument later
		// dismisses it through this field.
		docDialog = ExportTipDialog(requireContext()) {
			docLauncher.launch(null)
		}
		docDialog!!.show()
	}

	override fun onPhraseClick() {
		FunReportSdk.getInstance().reportEvent("home_more_phrase")
		getHostActivity().startActivity(
			Intent(
				getHostActivity(),
				PhraseGroupPage::class.java
			)
		)
	}

	override fun onRealtimeClick() {
		//点击实时翻译
		FunReportSdk.getInstance().reportEvent("home_more_realtime")
		getHostActivity().startActivity(
			Intent(
				getHostActivity(),
				RealtimePage::class.java
			)
		)
	}

	override fun onChatClick() {
		//点击聊天
		FunReportSdk.getInstance().reportEvent("home_more_chat")
		getHostActivity().startActivity(
			Intent(
				getHostActivity(),
				ChatPage::class.java
			)
		)
	}

	override fun onHistoryClick() {
		TranslationHistoryPage.start(
			getHostActivity()
		)
	}

	override fun onOfflineToggle() {
		switchOfflineMode()
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// Returns the lazily built binding root rather than inflating from the given inflater.
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		initView()
		initData()
	}

	override fun onResume() {
		super.onResume()
		// The input view is refreshed on every resume, for example after returning from the
		// purchase or offline pages.
		binding.inputView.refresh()
	}

	/**
	 * Turns the callback-based translateImage into a suspend call that ContinuationCallback
	 * resumes. It uses the bar's languages and returns null when the callback gives no result.
	 */
	internal suspend fun translateImage(picPath: String): TranslationResult? {
		return suspendCancellableCoroutine { continuation -> //kotlin对callback的协程版封装，使用同步的方式进行异步请求, 前提是给出确切的一个回调参数，不能多次
			getTranslator().translateImage(
				picPath,
				binding.langBar.fromLang,
				binding.langBar.toLang,
				ContinuationCallback(continuation)
			)
		}
	}


	/**
	 * Same parent/child scheme as translateMultipleImages, with type 1. A new parent stores the
	 * raw path and the child stores the ImageBean JSON. The request uses the bar's current
	 * languages, while the rows use the parameters.
	 */
	internal fun translateImageFile(
		path: String,
		fromLang: String,
		toLang: String,
		id: Long = 0
	) {
		val imageBean = ImageBean()
		imageBean.path = path
		// A fresh bean with status 0 is used on both the new and retry paths. No stored status is
		// read back.
		imageBean.status = 0
		var parentId: Long? = null
		var childId: Long
		if (id > 0) {
			childId = id
			val jsonString = getGson().toJson(imageBean)
			saveTranslate(
				jsonString,
				fromLang,
				toLang,
				parentId,
				1,
				childId,
				1
			)
		} else {
			parentId = saveTranslate(
				path,
				fromLang,
				toLang,
				null,
				0,
				type = 1
			)
			val jsonString = getGson().toJson(imageBean)
			childId = saveTranslate(
				jsonString,
				fromLang,
				toLang,
				parentId,
				1,
				type = 1
			)
		}
		// parentId is null on the retry path. The callback gets the bean and both ids so it can
		// write the result into the child row.
		getTranslator().translateImage(
			path,
			binding.langBar.fromLang,
			binding.langBar.toLang,
			TranslateCallback(imageBean, this, fromLang, toLang, parentId, childId)
		)
	}

	private fun openDocument(uri: Uri, currentMimeType: String?) {
		// Closes the pick prompt before any copying or saving.
		docDialog?.dismiss()
		val fileName = FileUtils.getFileName(App.getInstance(), uri)
			?: run {
				// Without a display name, the name is built from a timestamp plus the suffix that
				// supportedDocTypes() maps to the MIME type.
				val type =
					currentMimeType
						?: FileUtils.getMimeType(App.getInstance(), uri)
				val suffix = LanguageRepository.supportedDocTypes()[type]
				"文档${System.currentTimeMillis()}.${suffix}"
			}

		FunReportSdk.getInstance().reportEvent("doc_start")
		// Works from a cache copy of the Uri and falls back to uri.path when copying returns null.
		// Nothing happens when both are null.
		var localFile = FileUtils.copyToCache(App.getInstance(), uri, fileName)
		if (localFile == null) {
			localFile = uri.path
		}
		if (localFile != null) {
			val size = FileUtils.getFileSize(File(localFile))
			val docBean = DocBean(localFile, fileName, size, currentMimeType)
			requireVipAccess(
				requireContext(),
				"doc"
			) {
				//第一次付费
				if (it) {
					// The pay event is sent only when the access lambda's flag is true.
					FunReportSdk.getInstance().reportEvent("pay_wd_s")
				}
				val jsonString = getGson().toJson(docBean)

				// The parent row is type 3 and man 0, using the bar's languages. translateDocument
				// then adds a type 3, man 1 child under it.
				val parentId = saveTranslate(
					jsonString,
					binding.langBar.fromLang,
					binding.langBar.toLang,
					null,
					0,
					0L,
					3
				)
				translateDocument(uri, docBean, parentId)
			}
		}
	}

	/**
	 * Child rows under parentId: type 1 becomes 4 and type 2 becomes 5. Other types are ignored.
	 */
	internal fun restoreTranslate(translate: Translate7, parentId: Long) {
		// source and languages are copied unchanged. Only parentId, man 1 and the new type differ
		// from the given row.
		when (translate.type) {
			1 -> {
				//单图，就1个
				saveTranslate(
					translate.source,
					translate.fromLang,
					translate.toLang,
					parentId,
					1,
					0L,
					4
				)
			}

			2 -> {
				//多图
				saveTranslate(
					translate.source,
					translate.fromLang,
					translate.toLang,
					parentId,
					1,
					type = 5
				)
			}
		}
	}

	/**
	 * docId 0 makes a new child row. A positive docId rewrites that row. Either way the request
	 * and the row use the bar's current languages.
	 */
	internal fun translateDocument(uri: Uri, docBean: DocBean, parentId: Long, docId: Long = 0) {
		val fromLang = binding.langBar.fromLang
		val toLang = binding.langBar.toLang
		val json = getGson().toJson(docBean)
		val id = saveTranslate(json, fromLang, toLang, parentId, 1, docId, 3)
		getTranslator().translateDocument(
			uri,
			docBean.path,
			fromLang,
			toLang,
			DocTranslateCallback(id, fromLang, toLang, uri)
		)
	}

	internal fun translateText(text: String, fromLang: String, toLang: String) {
		// The second TextBean field starts empty. The top-level type 0 row is saved before the
		// request, so the message shows before any result.
		val textBean = TextBean(text, "")
		val json = getGson().toJson(textBean)
		val id = saveTranslate(json, fromLang, toLang, null, 0, 0L, 0)
		getTranslator().translateText(
			text,
			fromLang,
			toLang,
			TextTranslateCallback(textBean, this, fromLang, toLang, id)
		)
	}

	internal fun translateVoice(
		fromLang: String,
		toLang: String,
		voicePath: String,
		talkSourceId: Long,
		voiceBean: VoiceBean
	) {
		// Set before serializing, so the child row's JSON carries the parent id as well as its
		// parentId column.
		voiceBean.talkSourceId = talkSourceId
		val json = getGson().toJson(voiceBean)
		val talkMsgId = saveTranslate(
			json,
			fromLang,
			toLang,
			talkSourceId,
			1,
			0L,
			6
		)
		// The callback gets the child id to update and the parent id for linking.
		getTranslator().translateSpeech(
			voicePath,
			fromLang,
			toLang,
			AudioTranslateCallback(voiceBean, talkMsgId, talkSourceId)
		)
	}

	/**
	 * Toggles offline mode. If it is already on, it turns off. A non-VIP is kept online and sent
	 * to purchase. A VIP turns it on, then turns it back off at the first failed check.
	 */
	private fun switchOfflineMode() {
		if (Data.isPrefVip()) {
			Data.setVip(false)
			binding.inputView.updateOfflineMode(false)
			binding.langBar.applyAutoLang()
		} else {
			if (!Data.isUserVip()) {
				// 非VIP始终为线上模式
				Data.setVip(false)
				binding.inputView.updateOfflineMode(false)
				PurchasePage.start(
					getHostActivity(),
					"offline"
				)
			} else {
				Data.setVip(true)
				binding.langBar.applyAutoLang()
				binding.inputView.updateOfflineMode(false)
				// Needs at least two language packages. For example, getLanguageCount() == 1 shows
				// the no-package toast and turns the flag off again.
				if (getLanguageCount() <= 1) {
					showToast(getString(R.string.no_offline_package))
					Data.setVip(false)
					binding.inputView.updateOfflineMode(false)
				} else {
					//判断两个语言是否支持
					if (!isLanguageAvailable(binding.langBar.fromLang)) {
						showToast(
							getString(
								R.string.offline_lang_not_support,
								cleanLanguageName(binding.langBar.fromLang)
							)
						)
						Data.setVip(false)
						binding.inputView.updateOfflineMode(false)
					} else if (!isLanguageAvailable(binding.langBar.toLang)) {
						showToast(
							getString(
								R.string.offline_lang_not_support,
								cleanLanguageName(binding.langBar.toLang)
							)
						)
						Data.setVip(false)
						binding.inputView.updateOfflineMode(false)
					} else {
						// Installation is checked in a coroutine. Only the first language found
						// missing gets a download prompt, and the flag is turned off first. For
						// example, from "en" installed and to "ja" missing prompts for "ja".
						lifecycleScope.launch {
							//判断两个语言是否下载
							if (!getTranslator().isInstalled(binding.langBar.fromLang)) {
								Data.setVip(false)
								binding.inputView.updateOfflineMode(false)
								showOfflineDownloadPrompt(binding.langBar.fromLang)
							} else if (!getTranslator().isInstalled(binding.langBar.toLang)) {
								Data.setVip(false)
								binding.inputView.updateOfflineMode(false)
								showOfflineDownloadPrompt(binding.langBar.toLang)
							}
						}
					}
				}
			}
		}
	}

	/**
	 * fallback, when given, runs on any dismissal of the dialog. switchOfflineMode passes none.
	 */
	internal fun showOfflineDownloadPrompt(lang: String, fallback: (() -> Unit)? = null) {
		val dialog: BaseDialog = PromptDialog(getHostActivity())
			.setMessage(
				getString(
					R.string.offline_lang_tip_enter,
					cleanLanguageName(lang)
				)
			)
			.setPositiveButton(getString(R.string.download)) {
				// Runs before the check below, so the input view is switched even when a download
				// is already running.
				binding.inputView.updateOfflineMode(true)
				//downloading
				if (ApiTranslator.isDownloading(lang)) {
					showToast(
						getString(
							R.string.offline_lang_downloading,
							cleanLanguageName(lang)
						)
					)
				} else {
					getTranslator().enqueue(
						lang, ApiTranslator.download(
							lang
						)
					)
				}
			}
		dialog.setOnDismissListener {
			fallback?.invoke()
		}
		dialog.show()
	}
}
