/*
 * Runs the translator home screen: a recent-history list, a side drawer with account and settings
 * actions, and entry points for camera, image, text, voice and offline translation. The view
 * binding is created once and kept for the fragment's whole life, so every onCreateView returns
 * the same views and initView re-runs against them. Database and user-info flows are collected
 * against the view lifecycle and drive the list and the account buttons. Voice input goes from the
 * speech view's callback through a VIP check into translateVoice, which stores the result through
 * saveTranslate in the table the history list reads.
 */
package com.tools.app.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pair
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.`fun`.report.sdk.FunReportSdk
import com.zenlenor.king.translator.ui.AboutPage
import com.zenlenor.king.translator.ui.OcrCameraPage
import com.zenlenor.king.translator.ui.OfflineManagePage
import com.zenlenor.king.translator.ui.TranslateSimplePage
import com.zenlenor.king.translator.ui.vip.VipPage
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseFragment
import com.tools.app.common.Data
import com.tools.app.common.EventLogger
import com.tools.app.common.ToastUtils
import com.tools.app.common.UIHelper
import com.tools.app.common.isPromoEligible
import com.tools.app.common.requireVipAccess
import com.tools.app.db.AppDatabase
import com.tools.app.db.Translate
import com.tools.app.request.SpeechTranslateListener
import com.tools.app.request.SpeechTranslateResult
import com.tools.app.request.getTranslator
import com.tools.app.ui.adapter.TranslateAdapter
import com.tools.app.ui.dialog.ActionMenuDialog
import com.tools.app.ui.dialog.FeedbackDialog
import com.tools.pay.PaySdk
import com.tools.app.v7ui.dialog.MessageDialog
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.binding.MainFragmentBinding
import com.tools.app.v7ui.activity.ImagePickContract

class MainFragment4 : BaseFragment() {
    /**
     * Lazy and held by the fragment rather than the view, so the inflated hierarchy survives view
     * destruction and later views reuse it.
     */
    private val binding: MainFragmentBinding by lazy { MainFragment4BindingInflater(this)() }
    private val historyAdapter =
        TranslateAdapter { translate -> TranslateSimplePage.startWithTranslate(hostActivity(), translate) }

    /**
     * Registered during construction, as the Activity Result API requires registration before the
     * fragment starts; a null or empty selection launches nothing.
     */
    private val imagesLauncher = registerForActivityResult(ImagePickContract()) { uris ->
        if (!uris.isNullOrEmpty()) {
            // Image handling runs on the IO dispatcher of the fragment's lifecycle scope, not the
            // view's, so it is not cancelled when only the view is destroyed.
            lifecycleScope.launch(Dispatchers.IO) {
                collectImages(uris)
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Order matters: the speech view gets the first chance to consume back, then an open left
        // drawer is closed, and false lets the host handle back itself.
        return when {
            binding.speechView.handleBackPressed() -> true
            binding.root.isDrawerOpen(Gravity.LEFT) -> {
                binding.root.closeDrawers()
                true
            }

            else -> false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on every resume so the badge reflects VIP or promo changes made on other
        // screens, such as the VIP page.
        updateCameraBadge()
    }

    private fun updateCameraBadge() {
        // Visible only for a non-VIP user who is promo-eligible; any VIP user, or a non-eligible
        // one, gets GONE.
        binding.cameraBadge.visibility = if (!Data.isUserVip() && isPromoEligible()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    private fun initData() {
        AppDatabase.seedTranslations(true)

        viewLifecycleOwner.lifecycleScope.launch {
            // Shows at most the 10 most recent records; collectLatest drops an in-flight list
            // update when a newer emission arrives, and collection stops with the view lifecycle.
            AppDatabase.getInstance().translateDao().getRecent(10).collectLatest { translations ->
                historyAdapter.submitList(translations)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            Data.getUserInfoFlow().collectLatest { userInfo ->
                if (userInfo != null) {
                    binding.unregisterButton.visibility = View.VISIBLE
                    binding.logoutButton.visibility = View.VISIBLE
                } else {
                    binding.unregisterButton.visibility = View.GONE
                    binding.logoutButton.visibility = View.GONE
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        // Pads the top bar and the drawer by the status bar height once, then stops listening
        binding.topBar.setOnApplyWindowInsetsListener { v, insets ->
            binding.topBar.setPadding(
                0,
                WindowInsetsCompat.toWindowInsetsCompat(insets)
                    .getInsets(WindowInsetsCompat.Type.statusBars()).top,
                0,
                0
            )
            binding.drawerContent.setPadding(
                0,
                WindowInsetsCompat.toWindowInsetsCompat(insets)
                    .getInsets(WindowInsetsCompat.Type.statusBars()).top,
                0,
                0
            )
            // Removing the listener here is what makes the padding apply only once; the insets are
            // returned unchanged to the caller.
            binding.topBar.setOnApplyWindowInsetsListener(null)
            insets
        }

        binding.menuButton.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("home_setting")
            binding.root.openDrawer(binding.drawerContent)
        }

        binding.bannerVip.setOnClickListener {
            VipPage.start(hostActivity(), "banner")
        }
        // VIP users are sent to subscription management, everyone else to the VIP page; the string
        // passed to VipPage differs per entry point (banner, setting, home).
        binding.settingVip.setOnClickListener {
            if (Data.isUserVip()) {
                UIHelper.openSubscribeManage(hostActivity())
            } else {
                VipPage.start(hostActivity(), "setting")
            }
        }
        binding.homeVip.setOnClickListener {
            VipPage.start(hostActivity(), "home")
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(hostActivity())
        // The list outlives its view (the binding is kept), so decoration and observer are added
        // once, on the first view. Registered before the adapter is attached, so the observer also
        // sees the first submitted list.
        if (binding.recyclerView.adapter == null) {
            binding.recyclerView.addItemDecoration(TranslateItemDecoration())
            historyAdapter.registerAdapterDataObserver(HistoryDataObserver(binding))
        }
        // Reassigned on every view creation; the adapter keeps its submitted list because it is a
        // fragment field.
        binding.recyclerView.adapter = historyAdapter

        binding.cameraButton.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("home_camera")
            OcrCameraPage.start(hostActivity(), "CAMERA")
        }

        binding.offlineButton.setOnClickListener {
            hostActivity().startActivity(
                Intent(hostActivity(), OfflineManagePage::class.java)
            )
        }

        binding.translateButton.setOnClickListener {
            // The 0 and empty text open a blank translation page; the pair gives the button and
            // its transition name as a shared element for the page transition.
            TranslateSimplePage.start(
                hostActivity(),
                0,
                "",
                Pair(binding.translateButton, binding.translateButton.transitionName)
            )
        }

        binding.voiceButton.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("home_voice")
            // Uses the same argument as translateVoice, so recording and translating use the same
            // language pair.
            val fromLang = EventLogger.getSourceLanguage(3)
            val toLang = EventLogger.getTargetLanguage(3)
            binding.speechView.start(fromLang, toLang, VoiceSpeechListener())
            binding.speechView.show()
        }

        binding.speechView.setCallback { path ->
            if (path.isNotEmpty()) {
                requireVipAccess(hostActivity(), "voice") {
                    translateVoice(path)
                }
            }
        }

        binding.plusButton.setOnClickListener {
            ActionMenuDialog(hostActivity()) {
                imagesLauncher.launch(false)
            }.show()
        }

        binding.vipButton.setOnClickListener {
            // A VIP user opens subscription management, a logged-out user opens login; a logged-in
            // non-VIP user gets no action from this button.
            if (Data.isUserVip()) {
                UIHelper.openSubscribeManage(hostActivity())
            } else if (!PaySdk.isLoggedIn()) {
                UIHelper.openLogin(hostActivity())
            }
        }

        binding.feedbackButton.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("setting_feedback")
            FeedbackDialog(hostActivity()).show()
        }

        binding.agreementButton.setOnClickListener {
            UIHelper.openAgreement(hostActivity())
        }

        binding.aboutButton.setOnClickListener {
            hostActivity().startActivity(
                Intent(hostActivity(), AboutPage::class.java)
            )
        }

        binding.logoutButton.setOnClickListener {
            // Without a login there is nothing to log out, so only a toast is shown.
            if (!PaySdk.isLoggedIn()) {
                ToastUtils.show(R.string.not_login_tip)
                return@setOnClickListener
            }
            MessageDialog(hostActivity()).setMessage(
                SpannableStringBuilder().apply {
                    // A nickname line is added only when the nickname is non-null and non-empty;
                    // otherwise the dialog shows just the logout tip.
                    Data.getUserInfoFlow().value.nickname?.let {
                        if (it.isNotEmpty()) {
                            append(hostActivity().getString(R.string.current_nickname, it))
                            append("\n")
                        }
                    }
                    append(hostActivity().getString(R.string.logout_tip))
                }.toString()
            ).setPositiveButton(hostActivity().getString(R.string.ok)) {
                // Launched in the host activity's scope so the logout call is not cancelled if
                // this fragment's view goes away while it runs.
                hostActivity().lifecycleScope.launch {
                    PaySdk.logout()
                    ToastUtils.show(R.string.logout_success)
                }
            }.show()
        }

        binding.unregisterButton.setOnClickListener {
            MessageDialog(hostActivity()).setMessage(hostActivity().getString(R.string.unregister_tip))
                .setPositiveButton(hostActivity().getString(R.string.ok)) {
                    // Unregistering also runs in the activity's scope; on a false result no logout
                    // happens and no message is shown.
                    hostActivity().lifecycleScope.launch {
                        val result = PaySdk.unregister()
                        // The local session is cleared, and success told, only when unregistering
                        // reports true.
                        if (result) {
                            PaySdk.logout()
                            ToastUtils.show(R.string.unregister_success)
                        }
                    }
                }
                .show()
        }
    }

    private fun translateVoice(voicePath: String) {
        val fromLang = EventLogger.getSourceLanguage(3)
        val toLang = EventLogger.getTargetLanguage(3)

        (hostActivity() as BaseActivity).showLoading(getString(R.string.translate_ing))
        getTranslator().translateSpeech(
            voicePath,
            fromLang,
            toLang,
            object : SpeechTranslateListener {
                override fun onResult(result: SpeechTranslateResult) {
                    (hostActivity() as BaseActivity).hideLoading()
                    // id is left at its default 0, so every voice result is stored as a new
                    // record; the returned id is not used.
                    saveTranslate(
                        result.source,
                        result.target,
                        fromLang,
                        toLang,
                        result.targetTTSPath
                    )
                }

                override fun onError() {
                    // On failure nothing is saved, and the user only sees the failure toast.
                    ToastUtils.show(R.string.audio_translate_fail)
                    (hostActivity() as BaseActivity).hideLoading()
                }
            })
    }

    // Updates the stored record when a positive id exists, otherwise inserts a new one
    private fun saveTranslate(
        source: String,
        target: String,
        fromLang: String,
        toLang: String,
        ttsPath: String? = null,
        id: Long = 0
    ): Long {
        // Example: id 7 with an existing row reuses that row with the new fields; id 7 with no row
        // falls to a new Translate carrying id 7; id 0 skips the lookup and builds a new Translate
        // with id 0. The DAO call returns the resulting id.
        return AppDatabase.getInstance().translateDao().saveAndGetId(
            (if (id > 0L) AppDatabase.getInstance().translateDao().getById(id) else null)?.apply {
                this.id = id
                this.fromLang = fromLang
                this.toLang = toLang
                this.source = source
                this.target = target
                // A null TTS path is stored as an empty string, here and in the new-record branch.
                this.targetTTS = ttsPath ?: ""
            } ?: Translate().apply {
                this.id = id
                this.fromLang = fromLang
                this.toLang = toLang
                this.source = source
                this.target = target
                this.targetTTS = ttsPath ?: ""
            }
        )
    }
}
