/*
 * Runs a two-person voice-translation chat screen that can switch between a side-by-side layout
 * and a facing top/bottom layout. A press on a mic or a side button sets activeSide and shows
 * TalkDialog; its finished recording reaches translateCallback and then translateAudio, which
 * picks the language direction from activeSide. translateAudio stores the recording as a
 * Translate7 row and asks the speech translator; on a result it appends a Chat item to the
 * adapters and scrolls to it. Default messages from reloadMessages stay until the first result,
 * when resetAdapters clears them once. toggleMode rebuilds the binding and reruns setupView,
 * carrying the current items into the new adapter.
 */
package com.tools.app.v7ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseFragment
import com.tools.app.common.LanguageRepository
import com.tools.app.common.ToastUtils
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.getDurationLimit
import com.tools.app.common.gson
import com.tools.app.common.nextSequenceNumber
import com.tools.app.common.requireVipAccess
import app.binding.FragmentChatV7LeftRightBinding
import app.binding.FragmentChatV7TopBottomBinding
import com.tools.app.db.AppDatabase
import com.tools.app.db.Chat
import com.tools.app.db.Language2
import com.tools.app.db.Translate7
import com.tools.app.request.SpeechTranslateListener
import com.tools.app.request.SpeechTranslateResult
import com.tools.app.request.getTranslator
import com.tools.app.ui.dialog.LangChooseDialog
import com.tools.app.v7ui.adapter.TalkAdapter
import com.tools.app.v7ui.adapter.TalkMode
import com.tools.app.v7ui.dialog.TalkDialog
import kotlin.math.abs
import bean.VoiceBean

class ChatTranslateFragment : BaseFragment(), View.OnTouchListener {

    /**
     * Second list's adapter, built on first use in TOP_BOTTOM mode. It is bound to bottomList and
     * only receives items while the top/bottom layout is active, or when toggleMode copies them
     * in.
     */
    private val topAdapter: TalkAdapter by lazy { TalkAdapter(hostActivity(), TalkMode.TOP_BOTTOM, true) }
    /**
     * Holds either the left/right or the top/bottom binding; setupView, toggleMode and onResult
     * check its concrete type to choose views.
     */
    private var binding: ViewBinding? = null
    private lateinit var talkDialog: TalkDialog
    /**
     * toggleMode replaces this on every layout switch, so listeners and lists must read this field
     * rather than keep their own reference.
     */
    private lateinit var adapter: TalkAdapter
    private lateinit var vibrator: Vibrator
    private var isTopBottom = false

    /**
     * Which speaker the next recording belongs to. 0 translates leftLang to rightLang in
     * translateCallback; any other value, including the initial -1, translates rightLang to
     * leftLang.
     */
    private var activeSide = -1

    /**
     * True while the lists still show the defaults from reloadMessages. The first translation
     * result clears them and turns this off, so later setupView calls no longer reload defaults.
     */
    private var needsAdapterReset = true
    /**
     * Clears both adapters at most once per reloadMessages; calls made after the flag is false do
     * nothing, so results already added are kept.
     */
    private fun resetAdapters() {
        if (needsAdapterReset) {
            adapter.items.clear()
            topAdapter.items.clear()
            needsAdapterReset = false
            adapter.notifyDataSetChanged()
            topAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Writes a Translate7 row and returns the id from saveAndGetId. With translateId above 0 the
     * existing row is loaded and overwritten; with 0 a new row is built. translateAudio first
     * calls it with parentId null and man 0 for the recording, then with the returned id as
     * parentId and man 1 for the outcome.
     */
    private fun saveTranslate(source: String, fromLang: String, toLang: String, parentId: Long?, man: Int, translateId: Long = 0L, type: Int): Long {
        val t7 = if (translateId > 0) {
             AppDatabase.getInstance().translate7Dao().getById(translateId)
        } else {
             null
        }

        val translate = t7 ?: Translate7()
        // For a new row this sets id to 0, leaving the id for saveAndGetId to return.
        translate.id = translateId
        translate.type = type
        translate.fromLang = fromLang
        translate.toLang = toLang
        translate.source = source
        translate.man = man
        // Display names follow the fromLang/toLang direction: the left name goes with leftLang.
        translate.fromLangStr = if (fromLang == leftLang) leftLangName else rightLangName
        // Example: with leftLang "en" and fromLang "zh", fromLangStr takes rightLangName and this
        // line takes leftLangName.
        translate.toLangStr = if (fromLang == leftLang) rightLangName else leftLangName
        translate.parentId = parentId
        return AppDatabase.getInstance().translate7Dao().saveAndGetId(translate)
    }

    /**
     * Wires whichever binding is current. It runs from onViewCreated and again after each
     * toggleMode, so every listener is attached to the fresh views. adapter must already be
     * assigned, since it is attached here and filled by reloadMessages.
     */
    private fun setupView() {
        when (val bind = binding) {
            is FragmentChatV7TopBottomBinding -> {
                // Pull-to-refresh only ends the refresh animation; no data is reloaded.
                bind.topRefresh.setOnRefreshListener {
                    bind.topRefresh.finishRefresh()
                }
                bind.topList.layoutManager = LinearLayoutManager(hostActivity())
                // topList shows adapter and bottomList shows topAdapter, so in this layout each
                // new result is added to both.
                bind.topList.adapter = adapter
                bind.bottomList.layoutManager = LinearLayoutManager(hostActivity())
                bind.bottomList.adapter = topAdapter
                bind.topToggle.setOnClickListener {
                    toggleMode()
                }
                bind.topClose.setOnClickListener {
                    activity?.finish()
                }
                bind.topRightLangText.text = cleanLanguageName(rightLang)
                bind.topRightLangText.setOnClickListener {
                    showTopRightLangChooser(bind, it)
                }
                bind.topLeftLangText.text = cleanLanguageName(leftLang)
                bind.topLeftLangText.setOnClickListener {
                    showTopLeftLangChooser(bind, it)
                }
                // Both mics share onTouch, which tells them apart by view id.
                bind.topMic.setOnTouchListener(this)
                bind.bottomMic.setOnTouchListener(this)
            }

            is FragmentChatV7LeftRightBinding -> {
                bind.leftRefresh.setOnRefreshListener {
                    bind.leftRefresh.finishRefresh()
                }
                bind.list.layoutManager = LinearLayoutManager(hostActivity())
                bind.list.adapter = adapter
                bind.leftToggle.setOnClickListener {
                    toggleMode()
                }
                // This layout records by tapping a side button, inside requireVipAccess's block.
                // The left button sets side 0 with dialog mode 0; the right button sets side 1
                // with mode 3.
                bind.leftMenu.setOnClickListener {
                    FunReportSdk.getInstance().reportEvent("chat_left_btn")
                    requireVipAccess(hostActivity(), "chat") {
                        activeSide = 0
                        talkDialog.setMode(0)
                        talkDialog.show()
                    }
                }
                bind.rightMenu.setOnClickListener {
                    FunReportSdk.getInstance().reportEvent("chat_right_btn")

                    requireVipAccess(hostActivity(), "chat") {
                        activeSide = 1
                        talkDialog.setMode(3)
                        talkDialog.show()
                    }
                }
                bind.leftClose.setOnClickListener {
                    activity?.finish()
                }
                bind.rightLangText.text = cleanLanguageName(rightLang)
                bind.rightLangText.setOnClickListener {
                    showRightLangChooser(bind, it)
                }
                bind.leftLangText.text = cleanLanguageName(leftLang)
                bind.leftLangText.setOnClickListener {
                    showLeftLangChooser(bind, it)
                }
            }
        }

        // Defaults are reloaded only while no translation result has arrived; after one, the items
        // carried over by toggleMode are kept.
        if (needsAdapterReset) {
            reloadMessages()
        }
    }

    /**
     * The offered list excludes the language this side already uses, and the other side's language
     * is also passed to the dialog. The choice updates rightLang and takes rightLangName from the
     * cleaned text shown, which saveTranslate later stores.
     */
    private fun showRightLangChooser(bind: FragmentChatV7LeftRightBinding, v: View) {
        FunReportSdk.getInstance().reportEvent("chat_lang_change")

        val dialog = LangChooseDialog(hostActivity(), rightLang, leftLang, ArrayList<Language2>().apply {
            addAll(LanguageRepository.getLanguages().filter { it.code != rightLang })
        }) { code, localName ->
            rightLang = code
            bind.rightLangText.text = cleanLanguageName(rightLang)
            rightLangName = bind.rightLangText.text.toString()
        }
        dialog.setShowSearch(false)
        dialog.setShowAll(false)
        dialog.setShowAuto(true)
        dialog.show()
    }

    /**
     * Same as showRightLangChooser with the sides swapped.
     */
    private fun showLeftLangChooser(bind: FragmentChatV7LeftRightBinding, v: View) {
        FunReportSdk.getInstance().reportEvent("chat_lang_change")

        val dialog = LangChooseDialog(hostActivity(), leftLang, rightLang, ArrayList<Language2>().apply {
            addAll(LanguageRepository.getLanguages().filter { it.code != leftLang })
        }) { code, localName ->
            leftLang = code
            bind.leftLangText.text = cleanLanguageName(leftLang)
            leftLangName = bind.leftLangText.text.toString()
        }
        dialog.setShowSearch(false)
        dialog.setShowAll(false)
        dialog.setShowAuto(true)
        dialog.show()
    }

    /**
     * Top/bottom counterpart of showRightLangChooser. It writes the same language fields, so a
     * choice survives toggleMode, where setupView reads them again.
     */
    private fun showTopRightLangChooser(bind: FragmentChatV7TopBottomBinding, v: View) {
        FunReportSdk.getInstance().reportEvent("chat_lang_change")

        val dialog = LangChooseDialog(hostActivity(), rightLang, leftLang, ArrayList<Language2>().apply {
            addAll(LanguageRepository.getLanguages().filter { it.code != rightLang })
        }) { code, localName ->
            rightLang = code
            bind.topRightLangText.text = cleanLanguageName(rightLang)
            rightLangName = bind.topRightLangText.text.toString()
        }
        dialog.setShowSearch(false)
        dialog.setShowAll(false)
        dialog.setShowAuto(true)
        dialog.show()
    }

    /**
     * Mirror of showTopRightLangChooser for the left language.
     */
    private fun showTopLeftLangChooser(bind: FragmentChatV7TopBottomBinding, v: View) {
        FunReportSdk.getInstance().reportEvent("chat_lang_change")

        val dialog = LangChooseDialog(hostActivity(), leftLang, rightLang, ArrayList<Language2>().apply {
            addAll(LanguageRepository.getLanguages().filter { it.code != leftLang })
        }) { code, localName ->
            leftLang = code
            bind.topLeftLangText.text = cleanLanguageName(leftLang)
            leftLangName = bind.topLeftLangText.text.toString()
        }
        dialog.setShowSearch(false)
        dialog.setShowAll(false)
        dialog.setShowAuto(true)
        dialog.show()
    }

    /**
     * Seeds the default voice translations, then loads them into adapter, and also into topAdapter
     * in top/bottom mode. Setting needsAdapterReset makes the first real result clear them.
     */
    private fun reloadMessages() {
        AppDatabase.seedVoiceTranslations()
        val list = AppDatabase.getInstance().voiceTranslationDao().loadDefaults()
        if (isTopBottom) {
            adapter.setList(list)
            topAdapter.setList(list)
        } else {
            adapter.setList(list)
        }
        needsAdapterReset = true
    }

    /**
     * Flips the layout. When entering top/bottom, topAdapter first takes the old adapter's items.
     * A new adapter for the target mode is then filled from topAdapter, so on return to left/right
     * it gets whatever topAdapter last held. The new binding's root replaces every child of the
     * fragment's view before setupView rewires it.
     */
    private fun toggleMode() {
        isTopBottom = !isTopBottom
        if (isTopBottom) {
            // Must run before adapter is replaced below, or the old items would not reach
            // topAdapter.
            val list = adapter.items
            topAdapter.setList(list)
        }
        adapter = TalkAdapter(hostActivity(),if (isTopBottom) TalkMode.TOP_BOTTOM else TalkMode.LEFT_RIGHT,false)

        val list = topAdapter.items
         adapter.setList(list)

        binding = if (isTopBottom) {
            FragmentChatV7TopBottomBinding.inflate(LayoutInflater.from(context))
        } else {
            FragmentChatV7LeftRightBinding.inflate(LayoutInflater.from(context))
        }
        // The fragment's own view stays; only its children are swapped.
        val view = this.requireView() as ViewGroup
        view.removeAllViews()
        view.addView(binding!!.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setupView()
    }

    private var leftLang = "en"
    private var rightLang = "zh"
    private var leftLangName = "英文"
    private var rightLangName = "中文（简体）"
    private var startY = 0f

    /**
     * TalkDialog calls this with a recording's duration and file path. activeSide, set when the
     * recording started, decides the direction.
     */
    private val translateCallback = { duration: Long, path: String ->
        if(activeSide == 0){
            translateAudio(leftLang, rightLang, path,activeSide, duration)
        }else{
            translateAudio(rightLang, leftLang, path,activeSide, duration)
        }
    }

    /**
     * Starts with the left/right layout because isTopBottom is false on first creation.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = if (isTopBottom) {
            FragmentChatV7TopBottomBinding.inflate(LayoutInflater.from(context))
        } else {
            FragmentChatV7LeftRightBinding.inflate(LayoutInflater.from(context))
        }
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        talkDialog.release()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // talkDialog and adapter are created here, before setupView, because setupView's listeners
        // show the dialog and setupView attaches and fills the adapter.
        talkDialog = TalkDialog(hostActivity(), translateCallback)
        vibrator = getContext()?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        adapter = TalkAdapter(hostActivity(),TalkMode.LEFT_RIGHT,false)
        setupView()
    }

    /**
     * Shows loading, saves the recording as a type 7 Translate7 row whose source is the VoiceBean
     * JSON, then sends the file to the speech translator. Both outcomes hide loading, save a child
     * row with man 1 and parentId set to the first row's id, and rewrite the first row's source
     * with the updated bean.
     */
    private fun translateAudio(fromLang: String, toLang: String, path: String, side: Int, duration: Long) {
        (hostActivity() as BaseActivity).showLoading(getString(R.string.translate_ing))

        val bean = VoiceBean(path = path, duration = duration)
        val vJson = gson().toJson(bean)
        val id = saveTranslate(vJson, fromLang, toLang, null, 0, 0, 7)
         getTranslator().translateSpeech(path, fromLang, toLang, object : SpeechTranslateListener {
            override fun onError() {
                ToastUtils.showToast(R.string.audio_translate_fail)

                (hostActivity() as BaseActivity).hideLoading()

                // Status 2 marks a failed translation; onResult uses 1.
                bean.status = 2
                bean.translateId = id
                val vJson = gson().toJson(bean)
                saveTranslate(vJson, fromLang, toLang, id, 1, 0, 7)

                // The first row is re-read by id and, when present, its source is replaced so it
                // records the status and translateId too.
                val translate7 = AppDatabase.getInstance().translate7Dao().getById(id)
                if (translate7 != null) {
                    val vJson = gson().toJson(bean)
                    translate7.source = vJson
                    AppDatabase.getInstance().translate7Dao().update(translate7)
                }
            }

            override fun onResult(result: SpeechTranslateResult) {
                // Runs before the new item is added, so the default messages are cleared but this
                // result stays.
                resetAdapters()
                (hostActivity() as BaseActivity).hideLoading()

                val item =  Chat().apply {
                    // Ids come from the CHAT sequence, and a missing TTS path is stored as an
                    // empty string. direction keeps the side that recorded.
                    this.id = nextSequenceNumber("CHAT")
                    this.fromLang = fromLang
                    this.toLang = toLang
                    this.source = result.source
                    this.target = result.target
                    this.targetTTS = result.targetTTSPath ?: ""
                    this.direction = side
                    this.createTime = System.currentTimeMillis()
                }

                bean.result = result
                bean.translateId = id
                bean.status = 1

                val vJson = gson().toJson(bean)
                saveTranslate(vJson, fromLang, toLang, id, 1, 0, 7)
                val translate7 = AppDatabase.getInstance().translate7Dao().getById(id)
                if (translate7 != null) {
                    val vJson = gson().toJson(bean)
                    translate7.source = vJson
                    AppDatabase.getInstance().translate7Dao().update(translate7)
                }

                adapter.addItems(listOf(item))
                // In left/right mode only adapter gets the item; topAdapter picks items up when
                // toggleMode copies them.
                if (isTopBottom) {
                    topAdapter.addItems(listOf(item))
                }
                if (isTopBottom) {
                    val bind = binding as FragmentChatV7TopBottomBinding
                    // Scrolls each list to its last row, itemCount - 1, so the new message is
                    // visible.
                    bind.topList.scrollToPosition(adapter.itemCount - 1)

                    bind.bottomList.scrollToPosition(topAdapter.itemCount - 1)
                } else {
                    val bind = binding as FragmentChatV7LeftRightBinding
                    bind.list.scrollToPosition(adapter.itemCount - 1)
                }
            }
        })
    } 

    /**
     * Handles both mics of the top/bottom layout. It returns true for every event, so the view
     * keeps receiving the rest of the gesture after ACTION_DOWN, even when requireVipAccess does
     * not run the block.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        requireVipAccess(hostActivity(), "chat") {
            val isTopMic = v?.id == R.id.top_mic

            if (isTopBottom && isTopMic) {
                // Only the top mic in top/bottom layout shows the dialog icon turned 180 degrees.
                // Every other case resets it to 0.
                talkDialog.setIconRotation(180f)
            } else {
                talkDialog.setIconRotation(0f)
            }

            // the top mic records the left language (side 0)
            activeSide = if (isTopMic) 0 else 1
            // The top mic uses dialog mode 3 and the bottom mic mode 0, the reverse of the
            // left/right buttons, where side 0 used mode 0.
            talkDialog.setMode(if (isTopMic) 3 else 0)

            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Without record permission nothing starts, but a later ACTION_UP still calls
                    // stopRecording and dismiss.
                    if ((hostActivity() as BaseActivity).hasRecordPermission()) {
                        // startY anchors the swipe check in ACTION_MOVE.
                        startY = event.y
                        vibrator.vibrate(100L) // vibrate to inform user
                        talkDialog.show()
                        talkDialog.startRecording()
                    }
                }

                MotionEvent.ACTION_UP -> {
                    talkDialog.stopRecording()
                    talkDialog.dismiss()
                    startY = 0f
                }

                MotionEvent.ACTION_MOVE -> {
                    // Vertical distance from the press point. For example, a press at y 500 moved
                    // to y 300 gives 200; that cancels the recording if getDurationLimit() returns
                    // less than 200, otherwise the hint is refreshed for the same mode.
                    val dy = abs(startY - event.y)
                    if (dy > getDurationLimit()) {
                        talkDialog.cancelRecording()
                    } else {
                        talkDialog.updateHint(if (isTopMic) 3 else 0)
                    }
                }

                // Ends like ACTION_UP but leaves startY as it was.
                MotionEvent.ACTION_CANCEL -> {
                    talkDialog.stopRecording()
                    talkDialog.dismiss()
                }
            }
        }
        return true
    }
}
