/*
 * Drives a home screen with a navigation drawer: a list of the ten most recent saved translations,
 * buttons into the camera, voice, offline and text translation pages, and drawer actions for VIP,
 * feedback, help, about, logout and account removal. onViewCreated runs initView, which wires
 * listeners and the list, and then initData, which starts two collectors on the view lifecycle
 * scope. One collector feeds database rows into the shared adapter, and the other switches the
 * account buttons from the user-info flow. Recorded voice goes from the recorder callback through
 * a VIP check into translateVoice, which stores the speech result as a Translate row.
 */
package com.tools.app.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pair
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.tools.app.common.UIHelper
import com.tools.app.common.isPromoEligible
import com.tools.app.common.requireVipAccess
import com.tools.app.common.showToast
import com.tools.app.db.AppDatabase
import com.tools.app.db.Translate
import com.tools.app.request.SpeechTranslateListener
import com.tools.app.request.SpeechTranslateResult
import com.tools.app.request.getTranslator
import com.tools.app.ui.adapter.TranslateAdapter
import com.tools.app.ui.dialog.ActionMenuDialog
import com.tools.app.ui.dialog.FeedbackDialog
import com.tools.pay.PaySdk
import app.binding.MainBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.tools.app.v7ui.dialog.MessageDialog
import com.tools.app.v7ui.activity.ImagePickContract

class MainFragment8 : BaseFragment() {
    /**
     * Inflated lazily once per fragment instance, so onCreateView hands back the same hierarchy
     * each time it is called.
     */
    private val binding by lazy { MainBinding.inflate(layoutInflater) }
    /**
     * A field rather than a view-scoped object, so it keeps its rows across view recreation;
     * tapping a row opens the simple translate page with that Translate.
     */
    private val adapter = TranslateAdapter {
        TranslateSimplePage.startWithTranslate(hostActivity, it)
    }


    private fun initData() {
        AppDatabase.seedTranslations(true)
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops work on an older emission when a newer one arrives; empty lists
            // are skipped, so the adapter keeps its previous rows in that case.
            AppDatabase.getInstance().translateDao().getRecent(10)
                .collectLatest {
                    if (it.isNotEmpty()) {
                        adapter.submitList(it)
                        binding.recyclerView.scrollToPosition(0)
                    }
                }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            Data.getUserInfoFlow().collectLatest {
                // Example: uid "42" with a blank nickname hides the email and Google login buttons
                // and also hides logout and unregister; an empty uid shows both login buttons and
                // hides the other two.
                val willShow = it.uid.isNotEmpty() && !it.nickname.isNullOrBlank()
                binding.unregisterView.visibility = if (willShow) View.VISIBLE else View.GONE
                binding.logoutView.visibility = if (willShow) View.VISIBLE else View.GONE

                binding.emailLoginButton.visibility = if (it.uid.isNotEmpty()) View.GONE else View.VISIBLE
                binding.googleLoginButton.visibility = if (it.uid.isNotEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        // Applies the status bar's top inset as top padding to both the content and the drawer, so
        // neither draws under the status bar.
        binding.contentView.setOnApplyWindowInsetsListener { _, insets ->
            binding.contentView.setPadding(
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
            // Removing the listener after the first dispatch means the padding is set once and
            // later inset changes are ignored.
            binding.contentView.setOnApplyWindowInsetsListener(null)
            insets
        }
        binding.menuButton.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("home_setting")
            binding.root.openDrawer(binding.drawerContent)
        }
        // A VIP opens subscription management, and a non-VIP who is not logged in opens login; a
        // logged-in non-VIP gets no action here.
        binding.upgradeView.setOnClickListener {
            if (Data.isUserVip()) {
                UIHelper.openSubscribeManage(hostActivity)
            } else {
                if (!PaySdk.isLoggedIn()) {
                    UIHelper.openLogin(hostActivity)
                }
            }
        }
        binding.feedbackView.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("setting_feedback")
            FeedbackDialog(hostActivity).show()
        }
        binding.helpView.setOnClickListener {
            UIHelper.openHelp(hostActivity)
        }
        binding.aboutView.setOnClickListener {
            val activity = hostActivity
            activity.startActivity(Intent(activity, AboutPage::class.java))
        }
        binding.logoutView.setOnClickListener {
            if (PaySdk.isLoggedIn()) {
                // The confirmation text puts the current nickname on its own line above the logout
                // tip, only when a nickname is present.
                MessageDialog(hostActivity).setMessage(buildString {
                    val nickname = Data.getUserInfoFlow().value.nickname
                    if (!nickname.isNullOrEmpty()) {
                        append(hostActivity.getString(R.string.current_nickname, nickname))
                        append("\n")
                    }
                    append(hostActivity.getString(R.string.logout_tip))
                }).setPositiveButton(hostActivity.getString(R.string.ok)) {
                    // Runs in the activity's scope, not the view's, so the call is not cancelled
                    // if this view is destroyed; any exception is shown with its message instead
                    // of propagating.
                    hostActivity.lifecycleScope.launch {
                        try {
                            PaySdk.logout()
                            showToast(R.string.logout_success)
                        } catch (e: Exception) {
                            showToast(
                                hostActivity.getString(
                                    R.string.logout_fail,
                                    e.message
                                )
                            )
                        }
                    }
                }.show()
            } else {
                showToast(R.string.not_login_tip)
            }
        }
        binding.unregisterView.setOnClickListener {
            MessageDialog(hostActivity).setMessage(
                hostActivity.getString(R.string.unregister_tip)
            ).setPositiveButton(hostActivity.getString(R.string.ok)) {
                // Same pattern as logout: the activity scope carries the call, and a failure
                // becomes a toast that includes the exception message.
                hostActivity.lifecycleScope.launch {
                    try {
                        PaySdk.unregister()
                        showToast(R.string.unregister_success)
                    } catch (e: Exception) {
                        showToast(
                            hostActivity.getString(
                                R.string.unregister_fail,
                                e.message
                            )
                        )
                    }
                }
            }.show()
        }
        binding.bannerView.setOnClickListener {
            VipPage.start(hostActivity, "banner")
        }

        binding.vipSettingView.setOnClickListener {
            if (Data.isUserVip()) {
                // 已 VIP，点击 "VIP" 直接打开已购买界面
                UIHelper.openSubscribeManage(hostActivity)
            } else {
                // 未 VIP，走正常 VIP 购买流程
                VipPage.start(hostActivity, "setting")
            }
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(hostActivity)
        // Keeps the first row in view whenever rows are inserted at position 0. Inserts elsewhere
        // do not scroll. Registered once: the list and its adapter outlive the view.
        if (binding.recyclerView.adapter == null) adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0) {
                    binding.recyclerView.scrollToPosition(0)
                }
            }
        })
        binding.recyclerView.adapter = adapter

        binding.capture.adjustTextSize(12f)
        binding.capture.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("home_camera")
            OcrCameraPage.start(hostActivity, "CAMERA")
        }
        binding.offline.adjustTextSize(12f)
        binding.offline.setOnClickListener {
            val activity = hostActivity
            activity.startActivity(Intent(activity, OfflineManagePage::class.java))
        }
        binding.translateEntry.setOnClickListener {
            // Opens an empty text translation, passing the entry view and its transition name as a
            // shared-element pair for the page transition.
            TranslateSimplePage.start(
                hostActivity,
                0,
                "",
                Pair(binding.translateEntry, binding.translateEntry.transitionName)
            )
        }

        binding.voice.adjustTextSize(12f)
        binding.voice.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("home_voice")
            // These use the same language lookups as translateVoice, so the recorder and the later
            // translation use the same pair.
            val fromLang = EventLogger.getSourceLanguage(3)
            val toLang = EventLogger.getTargetLanguage(3)
            binding.voiceRecorder.start(fromLang, toLang, VoiceSpeechListener())
            binding.voiceRecorder.show()
        }
        // The callback gets the recorded file path; an empty path is ignored, and a non-empty one
        // is translated only after requireVipAccess passes with the "voice" tag.
        binding.voiceRecorder.setCallback { path ->
            if (path.isNotEmpty()) {
                requireVipAccess(hostActivity, "voice") {
                    translateVoice(path)
                }
            }
        }

        binding.more.adjustTextSize(12f)
        binding.more.setOnClickListener {
            // The dialog's lambda always calls onCapture, which opens the image picker.
            ActionMenuDialog(hostActivity) { ActionMenuItemListener().onCapture() }.show()
        }
    }

    /**
     * Registered during field initialisation, which the Activity Result API requires before the
     * fragment is started; a null or empty result is ignored, and otherwise collectImages runs on
     * the IO dispatcher in the fragment's own scope.
     */
    private val imagesLauncher = registerForActivityResult(ImagePickContract()) { uris ->
        if (!uris.isNullOrEmpty()) {
            lifecycleScope.launch(Dispatchers.IO) {
                collectImages(uris)
            }
        }
    }

    /**
     * The languages are read once here and reused when saving, so the stored row records the pair
     * the request used; loading stays visible until either onResult or onError dismisses it.
     */
    private fun translateVoice(path: String) {
        val fromLang = EventLogger.getSourceLanguage(3)
        val toLang = EventLogger.getTargetLanguage(3)
        (hostActivity as BaseActivity).showLoading(getString(R.string.translate_ing))
        getTranslator().translateSpeech(path, fromLang, toLang, object : SpeechTranslateListener {
            override fun onResult(result: SpeechTranslateResult) {
                (hostActivity as BaseActivity).dismissLoading()
                saveTranslate(
                    result.source,
                    result.target,
                    fromLang,
                    toLang,
                    result.targetTTSPath
                )
            }

            override fun onError() {
                showToast(R.string.audio_translate_fail)
                (hostActivity as BaseActivity).dismissLoading()
            }
        })
    }

    /**
     * Builds or updates one Translate row and returns the id from saveAndGetId; a null TTS path is
     * stored as an empty string.
     */
    private fun saveTranslate(
        source: String,
        target: String,
        from: String,
        to: String,
        targetTTS: String? = null,
        id: Long = 0
    ): Long {
        val dao = AppDatabase.getInstance().translateDao()
        // Example: id 0 yields a new Translate; id 7 that exists loads that row; id 7 that is
        // missing yields a new Translate that is then given id 7.
        val translate = (if (id > 0L) dao.getById(id) else null) ?: Translate()
        translate.id = id
        translate.fromLang = from
        translate.toLang = to
        translate.source = source
        translate.target = target
        translate.targetTTS = targetTTS ?: ""
        return dao.saveAndGetId(translate)
    }

    private fun updateCameraBadge() {
        // The badge shows only for a non-VIP user who is promo-eligible.
        if (!Data.isUserVip() && isPromoEligible()) {
            binding.cameraBadge.visibility = View.VISIBLE
        } else {
            binding.cameraBadge.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on each resume, so the badge follows VIP changes made on other screens.
        updateCameraBadge()
    }

    /**
     * Returns true when the press is consumed; the recorder gets the first chance, then an open
     * left drawer is closed.
     */
    override fun onBackPressed(): Boolean {
        if (binding.voiceRecorder.handleBackPressed()) {
            return true
        }
        if (binding.root.isDrawerOpen(Gravity.LEFT)) {
            binding.root.closeDrawers()
            return true
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the lazily inflated root; the inflater and container are not used.
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first so the list has its layout manager and adapter before initData
        // starts delivering rows.
        initView()
        initData()
    }

    /**
     * An inner class, so each handler can reach the binding and the image launcher.
     */
    inner class ActionMenuItemListener : OnActionMenuItemListener {
        override fun onCapture() {
            FunReportSdk.getInstance().reportEvent("home_more_photo")
            imagesLauncher.launch(true)
        }

        override fun onSound() {
            FunReportSdk.getInstance().reportEvent("home_more_sound")
            // Unlike the voice button, this starts the recorder without calling show().
            binding.voiceRecorder.start(
                EventLogger.getSourceLanguage(3),
                EventLogger.getTargetLanguage(3),
                VoiceSpeechListener()
            )
        }

        override fun onImport() {
            FunReportSdk.getInstance().reportEvent("home_more_document")
            // Document import only shows a toast.
            showToast("Not Supported Yet!")
        }
    }

}
