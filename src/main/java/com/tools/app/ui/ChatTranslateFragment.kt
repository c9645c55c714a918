/*
 * Runs a two-sided voice translation chat between Chinese ("zh") and one chosen language, keeping
 * the exchanges in a ChatAdapter list. The left button records Chinese and translates it into the
 * chosen language, and the right button does the reverse; each result from translateSpeech becomes
 * a Chat that is appended to the adapter. On view creation the list is filled with defaults from
 * the database, pull-to-refresh puts chats from loadRecent in front, and onPause writes to the
 * database any adapter items whose id is not stored yet.
 */
package com.tools.app.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ChatBinding
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseFragment
import com.tools.app.common.EventLogger
import com.tools.app.common.LanguageRepository
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.getExtraKey
import com.tools.app.common.nextSequenceNumber
import com.tools.app.common.requireVipAccess
import com.tools.app.common.showToast
import com.tools.app.db.AppDatabase
import com.tools.app.db.Chat
import com.tools.app.request.SpeechTranslateListener
import com.tools.app.request.SpeechTranslateResult
import com.tools.app.request.getTranslator
import com.tools.app.ui.adapter.ChatAdapter
import com.tools.app.ui.dialog.LangChooseDialog
import com.tools.app.ui.dialog.VoiceInputDialog
import com.tools.app.v7ui.dialog.MessageDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChatTranslateFragment : BaseFragment() {

    // 调用绑定类的静态inflate方法
    internal val binding by lazy {
        // The binding's static inflate method first runs
        // when onCreateView touches binding.
        ChatBinding.inflate(layoutInflater)
    }

    /**
     * The adapter's item list holds the current conversation in memory, and it is the list that
     * onPause writes to the database.
     */
    private val chatAdapter by lazy { ChatAdapter(hostActivity()) }

    /**
     * Code of the non-Chinese side. It starts as "en" and is not kept in arguments or saved state,
     * so a new fragment starts with "en" again.
     */
    private var language = "en"
    private var showBack = false
    /**
     * Set to the adapter's item count on each refresh and passed to loadRecent.
     */
    private var lastItemCount = 0

    /** 修改窗口的alpha值 */
    internal fun applyWindowAlpha(alpha: Float) {
        // The attributes object is changed in place and then assigned back, because setting
        // window.attributes is what applies the new alpha to the window.
        hostActivity().window.attributes = hostActivity().window.attributes.also { it.alpha = alpha }
    }

    /**
     * Gives ShowRightGuide the host activity to use as the context for its popup's TextView.
     */
    internal fun ownerActivity(): ComponentActivity = hostActivity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or a missing key both give true, so the back button is hidden
        // only when the fragment is built with newInstance(false).
        showBack = arguments?.getBoolean(getExtraKey(), true) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = binding.root

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // On an IO coroutine, items whose id already exists in the table are skipped, so saving
        // again on a later pause does not insert the same chat twice.
        lifecycleScope.launch(Dispatchers.IO) {
            val chats = chatAdapter.items.filter {
                !AppDatabase.getInstance().voiceTranslationDao().exists(it.id)
            }
            AppDatabase.getInstance().voiceTranslationDao().insert(*chats.toTypedArray())
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleBar.setBackVisible(showBack)
        binding.refreshLayout.setOnRefreshListener {
            // The current item count goes to loadRecent, and the returned chats are placed ahead
            // of the existing ones.
            lastItemCount = chatAdapter.itemCount
            val chats = AppDatabase.getInstance().voiceTranslationDao().loadRecent(lastItemCount)
            binding.refreshLayout.finishRefresh()
            chatAdapter.prependItems(chats)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(hostActivity())
        binding.recyclerView.adapter = chatAdapter
        binding.clearButton.setOnClickListener {
            MessageDialog(hostActivity())
                .setMessage(getString(R.string.chat_clear_dialog_tip))
                .setPositiveButton(getString(R.string.ok)) {
                    // The adapter is emptied and the table wiped first; loadChats then seeds and
                    // reloads, so the list shows the default chats rather than staying empty.
                    chatAdapter.replaceItems(emptyList())
                    binding.recyclerView.scrollToPosition(0)
                    AppDatabase.getInstance().voiceTranslationDao().clear()
                    loadChats()
                }.show()
        }
        binding.leftButton.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("chat_left_btn")
            // The recording dialog is opened only inside the requireVipAccess callback.
            requireVipAccess(hostActivity(), "chat") {
                VoiceInputDialog(hostActivity(), "zh") {
                    translateAudio("zh", language, it)
                }.setDirection(DIRECTION_LEFT).show()
            }
        }
        binding.langButton.text = cleanLanguageName(language)
        binding.langButton.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("chat_lang_change")
            // Chinese is left out of the choices because it is always the other side; picking a
            // language changes only later recordings, not chats already in the list.
            LangChooseDialog(
                hostActivity(),
                language,
                "zh",
                LanguageRepository.getLanguages().filter { it.code != "zh" },
            ) { code, _ ->
                language = code
                binding.langButton.text = cleanLanguageName(code)
            }.setShowSearch(false).setShowAll(false).setShowAuto(true).show()
        }
        binding.rightButton.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("chat_right_btn")
            requireVipAccess(hostActivity(), "chat") {
                VoiceInputDialog(
                    hostActivity(),
                    language,
                ) {
                    // Right side: speech in the chosen language is translated into Chinese.
                    translateAudio(language, "zh", it)
                }.setDirection(DIRECTION_RIGHT).show()
            }
        }
        loadChats()
        // ShowRightGuide marks the guide as shown and then queues its popup, so it appears once.
        if (!EventLogger.isGuideShown()) ShowRightGuide(this)()
    }

    private fun loadChats() {
        // The table is seeded before the defaults are read, and replaceItems drops anything the
        // adapter held.
        AppDatabase.seedVoiceTranslations()
        val chats = AppDatabase.getInstance().voiceTranslationDao().loadDefaults()
        chatAdapter.replaceItems(chats)
    }

    private fun translateAudio(fromLang: String, toLang: String, path: String) {
        // The dialog's confirm button also calls back, with "" after the recorded file.
        if (path.isEmpty()) return
        (hostActivity() as BaseActivity).showLoading(getString(R.string.translate_ing))
        // The loading indicator shown above is hidden in both onError and onResult.
        getTranslator().translateSpeech(path, fromLang, toLang, object : SpeechTranslateListener {
            override fun onError() {
                showToast(R.string.audio_translate_fail)
                (hostActivity() as BaseActivity).hideLoading()
            }

            override fun onResult(result: SpeechTranslateResult) {
                (hostActivity() as BaseActivity).hideLoading()
                val chat = Chat()
                // This sequence number is the id that onPause checks with exists before inserting.
                chat.id = nextSequenceNumber("CHAT")
                chat.fromLang = fromLang
                chat.toLang = toLang
                chat.source = result.source
                chat.target = result.target
                chat.targetTTS = result.targetTTSPath.orEmpty()
                // For example, translateAudio("en", "zh", path) from the right button gives 1,
                // which matches DIRECTION_RIGHT, and a "zh" source gives 0, which matches
                // DIRECTION_LEFT.
                chat.direction = if (fromLang != "zh") 1 else 0
                chat.createTime = System.currentTimeMillis()
                chatAdapter.appendItems(listOf(chat))
                // After one item is appended to three, itemCount is 4, so the list scrolls to
                // index 3, which is the new chat.
                binding.recyclerView.scrollToPosition(chatAdapter.itemCount - 1)
            }
        })
    }

    companion object {

        val DIRECTION_LEFT = 0
        val DIRECTION_RIGHT = 1

        /**
         * Stores showBack under getExtraKey(), which onCreate reads back.
         */
        fun newInstance(showBack: Boolean) = ChatTranslateFragment().apply {
            arguments = Bundle().apply {
                putBoolean(getExtraKey(), showBack)
            }
        }
    }

    /** View types of ChatAdapter, and the side VoiceInputDialog.setDirection draws. */
    object Direction {
        fun left() = DIRECTION_LEFT
        fun right() = DIRECTION_RIGHT
    }
}
