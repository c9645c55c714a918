/*
 * Runs the home screen: a text box, feature shortcut buttons, a language bar, an offline-mode
 * switch and a list of recent translations. onViewCreated calls initViews to wire listeners and
 * layout, then initData to start the flow collectors and bus observers that keep those views
 * current. Click handlers forward to private companion functions that take the fragment and
 * binding as arguments and mostly report an event and open another page. The offline switch and
 * Data.setVip feed each other: onOfflineCheckedChanged writes the flag, and the getVipFlow
 * collector writes values back into the switch and the hint text. A photo pick runs through
 * pickImagesLauncher, onImagesPicked, path conversion, Luban compression and then
 * PicTranslatePage.
 */
package com.tools.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import androidx.activity.result.contract.ActivityResultContract
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.Pair
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.`fun`.report.sdk.FunReportSdk
import com.zenlenor.king.translator.App
import com.zenlenor.king.translator.ui.ChatPage
import com.zenlenor.king.translator.ui.DocPage
import com.zenlenor.king.translator.ui.OcrCameraPage
import com.zenlenor.king.translator.ui.PhraseGroupPage
import com.zenlenor.king.translator.ui.PicTranslatePage
import com.zenlenor.king.translator.ui.RealtimePage
import com.zenlenor.king.translator.ui.RecordPage
import com.zenlenor.king.translator.ui.TranslatePage
import com.zenlenor.king.translator.ui.vip.VipPage
import com.tools.app.Event.OfflineLangPackageEvent
import com.tools.app.EventKeys
import com.tools.app.R
import com.tools.app.base.BaseFragment
import com.tools.app.common.Data
import com.tools.app.common.FileUtils
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.dp
import com.tools.app.common.extractUris
import com.tools.app.common.isLanguageAvailable
import com.tools.app.common.showToast
import app.binding.FragmentMain3Binding
import com.tools.app.db.AppDatabase
import com.tools.app.flowbus.observe
import com.tools.app.request.ApiTranslator
import com.tools.app.request.getTranslator
import com.tools.app.request.isOfflineSupport
import com.tools.app.ui.adapter.HomeTextAdapter2
import com.tools.app.ui.dialog.MeDialog
import com.tools.app.v7ui.dialog.MessageDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import top.zibin.luban.Luban

open class MainFragment3: BaseFragment(){

    /**
     * Inflated on first access and kept for the life of this fragment instance, so each later
     * onCreateView returns the same root view.
     */
    private val binding by lazy {
        FragmentMain3Binding.inflate(layoutInflater)
    }

    /**
     * Tapping a recent-history row opens TranslatePage with that row's item.
     */
    private val adapter: HomeTextAdapter2 = HomeTextAdapter2 {
              TranslatePage.startWithTranslate(hostActivity, it)
        }

    /**
     * Each handler takes the fragment, and sometimes the binding, as explicit parameters, so none
     * of them holds fragment state; the view argument is not read.
     */
    companion object {

        private fun openRecord(fragment: MainFragment3, view: View) {
            RecordPage.start(fragment.hostActivity)
        }

        private fun openCamera(fragment: MainFragment3, view: View) {
            FunReportSdk.getInstance().reportEvent("home_camera")
            OcrCameraPage.start(fragment.hostActivity, "CAMERA")
        }

        private fun openChat(fragment: MainFragment3, view: View) {
            FunReportSdk.getInstance().reportEvent("home_more_chat")
            val activity = fragment.hostActivity
            activity.startActivity(Intent(activity, ChatPage::class.java))
        }

        private fun openRealtime(fragment: MainFragment3, view: View) {
            FunReportSdk.getInstance().reportEvent("home_more_realtime")
            val activity = fragment.hostActivity
            activity.startActivity(Intent(activity, RealtimePage::class.java))
        }

        private fun pickPhoto(fragment: MainFragment3, view: View) {
            FunReportSdk.getInstance().reportEvent("home_more_photo")
            // true becomes EXTRA_ALLOW_MULTIPLE in the contract's createIntent, so the picker can
            // return several images.
            fragment.pickImagesLauncher.launch(true)
        }

        private fun openDoc(fragment: MainFragment3, view: View) {
            FunReportSdk.getInstance().reportEvent("home_more_doc")
            DocPage.start(fragment.hostActivity)
        }

        private fun openPhrase(fragment: MainFragment3, view: View) {
            FunReportSdk.getInstance().reportEvent("home_more_phrase")
            val activity = fragment.hostActivity
            activity.startActivity(Intent(activity, PhraseGroupPage::class.java))
        }

        private fun translateInput(binding: FragmentMain3Binding, fragment: MainFragment3, view: View) {
            val text = binding.inputText.text.toString().trim()
            // Sends the trimmed text and a shared-element pair of the input box; unlike the
            // keyboard Done action in initViews, this leaves the box's text in place.
            TranslatePage.start(fragment.hostActivity, 3, text, Pair(binding.inputText, binding.inputText.transitionName))
        }

        private fun clearInput(binding: FragmentMain3Binding, view: View) {
            binding.inputText.setText("")
        }

        private fun openTextTranslate(
            fragment: MainFragment3,
            binding: FragmentMain3Binding,
            view: View
        ) {
            // Opens the same page with an empty string, so the page starts without any text taken
            // from the home input box.
            TranslatePage.start(fragment.hostActivity, 1, "", Pair(binding.inputText, binding.inputText.transitionName))
        }

        private fun openSetting(fragment: MainFragment3, view: View) {
            FunReportSdk.getInstance().reportEvent("home_setting")
            MeDialog(fragment.hostActivity).show()
        }

        private fun onOfflineToggled(
            fragment: MainFragment3,
            button: CompoundButton,
            isChecked: Boolean
        ) {
            // Reaches the private instance method through the fragment, since companion code has
            // no implicit fragment receiver.
            fragment.onOfflineCheckedChanged(isChecked)
        }

        private fun openVip(fragment: MainFragment3, view: View) {
            VipPage.start(fragment.hostActivity, "banner")
        }

        private fun onImagesPicked(
            fragment: MainFragment3,
            uriList: List<@JvmSuppressWildcards Uri>?
        ) {
            // The contract's parseResult returns an empty list on cancel or a null intent, so this
            // guard covers both empty and null.
            if (uriList.isNullOrEmpty()) {
                return
            }
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                val imagePaths = ArrayList<String>()
                for (uri in uriList) {
                    // A URI that FileUtils.uriToPath cannot turn into a path is skipped rather than
                    // failing the whole batch.
                    val path = FileUtils.uriToPath(App.getInstance(), uri)
                    if (path != null) {
                        imagePaths.add(path)
                    }
                    // The check runs after each add, so the loop stops once the list holds 13
                    // paths; any URIs after that are never converted.
                    if (imagePaths.size > 12) {
                        break
                    }
                }

                // 压缩图片
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    // A failure anywhere in Luban's compression becomes an empty list, so nothing
                    // opens rather than the coroutine crashing.
                    val compressed = runCatching {
                        Luban.with(fragment.hostActivity)
                            .load(imagePaths)
                            .get()
                    }.getOrNull() ?: emptyList()
                    // If no URI resolved to a path, or compression gave back nothing, no page is
                    // started.
                    if (compressed.isNotEmpty()) {
                        // Passes absolute paths of the compressed files; the "photo" argument goes
                        // alongside the same tag used in this fragment's report event names.
                        PicTranslatePage.start(
                            fragment.hostActivity,
                            ArrayList(compressed.map { it.absolutePath }),
                            null,
                            null,
                            "photo",
                            null
                        )
                    }
                }
            }
        }
    }

    /**
     * Registered as a property initializer, so the launcher exists before the fragment is started,
     * which registerForActivityResult requires.
     */
    private val pickImagesLauncher =
        registerForActivityResult(
            object : ActivityResultContract<Boolean, List<@JvmSuppressWildcards Uri>?>() {
                override fun createIntent(context: Context, input: Boolean): Intent {
                    /**
                     *  input 表示是否允许多选
                     */
                    return Intent(Intent.ACTION_PICK)
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input)
                        .setType("image/*")
                }

                // Only RESULT_OK with a non-null intent yields URIs; any other result code gives
                // an empty list.
                override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
                    return when(resultCode) {
                        Activity.RESULT_OK -> {
                            intent?.extractUris() ?: emptyList()
                        } else -> {
                            emptyList()
                        }
                    }
                }
            }
        ) {
            onImagesPicked(this, it)
        }

    /**
     * Data.setVip holds the offline flag here, and every early return below clears it before
     * leaving, so a refused switch-on leaves the flag false. For example, turning the switch on as
     * a non-VIP user clears the flag and opens VipPage with "offline".
     */
    private fun onOfflineCheckedChanged(isChecked: Boolean) {
        if (!isChecked){
            Data.setVip(false)
            binding.langBar.resolveAutoFromLang()
            return
        }
        if (!Data.isUserVip()){
            Data.setVip(false)
            VipPage.start(hostActivity, "offline")
            return

        }
        // The flag is set before resolveAutoFromLang runs, and both language checks read fromLang
        // and toLang only after that call.
        Data.setVip(true)
        binding.langBar.resolveAutoFromLang()
        if (!isLanguageAvailable(binding.langBar.fromLang)){
            val lang = cleanLanguageName(binding.langBar.fromLang)
            val text = getString(R.string.offline_lang_not_support, lang)
            showToast(text)
            Data.setVip(false)
            return
        }
        if (!isLanguageAvailable(binding.langBar.toLang)){
            val lang = cleanLanguageName(binding.langBar.toLang)
            val text = getString(R.string.offline_lang_not_support, lang)
            showToast(text)
            Data.setVip(false)
            return
        }
        // Installation checks run in a coroutine; if the source language is missing, only its
        // dialog is shown and the target language is not checked this time.
        lifecycleScope.launch {
            if (!getTranslator().isInstalled(binding.langBar.fromLang)){
                showOfflineLangDialog(binding.langBar.fromLang)
                return@launch
            }
            if (!getTranslator().isInstalled(binding.langBar.toLang)){
                showOfflineLangDialog(binding.langBar.toLang)
            }
        }
    }

    private fun showOfflineLangDialog(lang:String) {
        // The dialog names the language after cleanLanguageName; tapping download either shows a
        // toast when that language is already downloading or queues ApiTranslator.download(lang)
        // on the translator.
        MessageDialog(hostActivity).setMessage(getString(R.string.offline_lang_tip, cleanLanguageName(lang)))
            .setPositiveButton(getString(R.string.download)){
                if (ApiTranslator.isDownloading(lang)){
                    val lang = cleanLanguageName(lang)
                    val text = getString(R.string.offline_lang_downloading, lang)
                    showToast(text)
                    return@setPositiveButton
                }
                getTranslator().enqueue(lang, ApiTranslator.download(lang))
            }.also {
                // Data.setVip(false) runs on every dismissal of this dialog, so the flag does not
                // stay set once it closes.
                it.setOnDismissListener {
                    Data.setVip(false)
                }
            }.show()
    }

    private fun initViews() {

        // Adds the status-bar height as top padding so content sits below the status bar.
        binding.root.setOnApplyWindowInsetsListener { _, insets ->
            val insetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets)
            val statusBar = insetsCompat.getInsets(WindowInsetsCompat.Type.statusBars())
            binding.root.setPadding(0, statusBar.top, 0, 0)
            // 注销自身监听器，防止重复执行和回调
            binding.root.setOnApplyWindowInsetsListener(null)
            insets
        }

        binding.settingButton.setOnClickListener{
            openSetting(this, it)
        }

        binding.vipCard.setOnClickListener {
            openVip(this, it)
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(hostActivity)
        // Any insert into the adapter scrolls back to the first row, so new history entries added
        // at the top stay visible.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver(){
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                binding.recyclerView.scrollToPosition(0)
            }
        })
        binding.recyclerView.adapter = adapter

        binding.langBar.apply {
            setFunction("home")
            setType(0)
            viewBinding.apply {
                root.setPadding(0,0,0,0)
                fromContainer.setBackgroundResource(R.drawable.bg_white_corner_10)
                fromContainer.setPadding(0,0,15.dp(),0)
                fromContainer.gravity = Gravity.CENTER
                // Width 0 under ConstraintLayout means match constraints: the from box stretches
                // from the parent start to the exchange button, with a 16dp gap, at a fixed height
                // of 44dp.
                fromContainer.layoutParams = ConstraintLayout.LayoutParams(0, 44.dp()).also {
                    it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    it.endToStart = R.id.exchange
                    it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    it.marginEnd = 16.dp()
                }
                fromLang.layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).also {
                    it.endToEnd = R.id.from_lang
                    it.topToTop = R.id.from_lang
                    it.bottomToBottom = R.id.from_lang
                    it.marginEnd = 10.dp()
                }
                exchange.setImageResource(R.drawable.exchange2)
                exchange.setBackgroundResource(R.drawable.bg_white_corner_10)
                // The 44dp exchange button is pinned to all four parent edges, which centres it
                // between the two language boxes.
                exchange.layoutParams = ConstraintLayout.LayoutParams(44.dp(), 44.dp()).also {
                    it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
                toContainer.setBackgroundResource(R.drawable.bg_white_corner_10)
                toContainer.gravity = Gravity.CENTER
                toContainer.setPadding(0,0,15.dp(),0)
                // Mirrors the from box: it stretches from the exchange button's end to the parent
                // end, with a 16dp start margin.
                toContainer.layoutParams = ConstraintLayout.LayoutParams(0, 44.dp()).also {
                    it.startToEnd = R.id.exchange
                    it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    it.marginStart = 16.dp()
                }
                toLang.layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).also {
                    it.endToEnd = R.id.to_lang
                    it.topToTop = R.id.to_lang
                    it.bottomToBottom = R.id.to_lang
                    it.marginEnd = 10.dp()
                }
            }
        }

        binding.recordButton.setOnClickListener {
            openRecord(this, it)
        }

        binding.cameraButton.setOnClickListener {
            openCamera(this, it)
        }

        binding.chatButton.setOnClickListener {
            openChat(this, it)
        }

        binding.realtimeButton.setOnClickListener {
            openRealtime(this, it)
        }

        binding.photoButton.setOnClickListener {
            pickPhoto(this, it)
        }

        binding.docButton.setOnClickListener {
            openDoc(this, it)
        }

        binding.phraseButton.setOnClickListener {
            openPhrase(this, it)
        }

        binding.inputText.apply {
            setHorizontallyScrolling(false)
            setMaxLines(5)
            // A raw single-class text type together with no horizontal scrolling lets text wrap
            // across up to 5 lines, while the keyboard still shows an action key.
            setRawInputType(InputType.TYPE_CLASS_TEXT)
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 获取输入框中的文本
                    val text = binding.inputText.text.toString().trim()
                    TranslatePage.start(hostActivity, 3, text, Pair(binding.inputText, binding.inputText.transitionName))
                    // The Done key clears the box after starting the translation, unlike the
                    // translate button.
                    binding.inputText.setText("")
                    // Returning true consumes the Done action; any other action id returns false
                    // and is left to default handling.
                    true
                } else {
                    false
                }
            }
        }
        binding.translateButton.setOnClickListener {
            translateInput(binding, this, it)
        }
        binding.clearButton.setOnClickListener {
            clearInput(binding, it)
        }

        binding.textTranslateButton.setOnClickListener {
            openTextTranslate(this, binding, it)
        }

        // The offline row is hidden entirely when isOfflineSupport() is false, so its switch can't
        // be toggled.
        binding.offlineLayout.isVisible = isOfflineSupport()
        // The vipFlow collector in initData sets isChecked, so changes it makes programmatically
        // also reach this listener and onOfflineCheckedChanged.
        binding.offlineSwitch.setOnCheckedChangeListener { button, isChecked ->
            onOfflineToggled(this, button, isChecked)
        }
    }

    private fun initData() {
        // seedTranslations runs before getInstance is used below.
        AppDatabase.seedTranslations(true)
        // The emitted value is ignored; each emission re-reads Data.isUserVip() and hides the VIP
        // card for VIP users.
        viewLifecycleOwner.lifecycleScope.launch {
            Data.getUserInfoFlow().collectLatest {
                binding.vipCard.isVisible = !Data.isUserVip()
            }
        }
        // 首页数据仅显示用户 10 条记录，方便快速查看
        viewLifecycleOwner.lifecycleScope.launch {
            AppDatabase.getInstance().translateDao()
                .getRecent(10)
                .collectLatest {
                    // The list is wrapped in a new ArrayList so the adapter gets a fresh list
                    // object on every emission.
                    adapter.submitList(ArrayList(it))
                }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Mirrors the flag into the switch and then recomputes the hint from the switch's new
            // state.
            Data.getVipFlow().collect {
                binding.offlineSwitch.isChecked = it
                updateOfflineHint()
            }
        }
        // A refresh event rebinds every row and resets the language bar to type 0, the same reset
        // used in onResume.
        observe(this, EventKeys.HOME_REFRESH){
            adapter.notifyDataSetChanged()
            binding.langBar.setType(0)
        }
        // 监听离线包下载事件
        observe(this, OfflineLangPackageEvent::class.java.simpleName){
            when(it) {
                OfflineLangPackageEvent.downloading() -> {
                    binding.offlineDownload.setText(R.string.downloading)
                    binding.offlineDownload.isVisible = true
                }
                OfflineLangPackageEvent.installing() -> {
                    binding.offlineDownload.setText(R.string.installing)
                    binding.offlineDownload.isVisible = true
                }
                else -> {
                    // For any other event, the hint changes only when
                    // ApiTranslator.isOnlineAvailable() is false: shown with the offline-only text
                    // if Data.isPrefVip(), hidden otherwise; when online is available it keeps its
                    // current state.
                    if (!ApiTranslator.isOnlineAvailable()){
                        if (Data.isPrefVip())  {
                            binding.offlineDownload.setText(R.string.offline_only_support_text)
                            binding.offlineDownload.isVisible = true
                        }else{
                            binding.offlineDownload.isVisible = false
                        }
                    }
                }
            }
        }
    }

    private fun updateOfflineHint() {
        // Reads the switch itself rather than Data, so it must run after the collector has set
        // isChecked.
        if (binding.offlineSwitch.isChecked){
            binding.offlineDownload.setText(R.string.offline_only_support_text)
            binding.offlineDownload.isVisible = true
        }else{
            binding.offlineDownload.isVisible = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        binding.langBar.apply {
            // Reapplies type 0 each time the screen comes back to the foreground.
            setType(0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run first so that listeners, including the offline switch listener, are
        // in place before initData's collectors start writing into the views.
        initViews()
        initData()
    }


}
