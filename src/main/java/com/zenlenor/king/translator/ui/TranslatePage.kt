/*
 * Runs the translate screen, which handles typed and spoken input and shows the result on a card
 * above a recent-history list. The launcher methods set a "type" extra, and onCreate uses it to
 * pick the startup behaviour. Typed text goes from prepareTextTranslate to textTranslate, which
 * shows the loading or error state through showStatus and the final card through showResult. Voice
 * goes from showVoiceDialog to doVoiceTranslate and then to showResult. currentTranslate is the
 * state these paths share: showResult sets it, and clearCurrentTranslate writes it to the database
 * and drops it before each new translation and on pause. History comes from a database flow
 * collected into the adapter.
 */
package com.zenlenor.king.translator.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.transition.Fade
import android.transition.Transition
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.AppContext
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.Data
import com.tools.app.common.LanguageRepository as LanguageSource
import com.tools.app.common.canSpeakTranslate
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.copyToClipboard
import com.tools.app.common.dpToPx
import com.tools.app.common.getColorRes
import com.tools.app.common.getExtraKey
import com.tools.app.common.isFastClick
import com.tools.app.common.isLanguageAvailable
import com.tools.app.common.requireVipAccess
import com.tools.app.common.showToast
import com.tools.app.common.showToastText
import com.tools.app.common.speak
import com.tools.app.common.getStyleV2
import com.tools.app.common.getSkinStyle
import com.tools.app.db.AppDatabase
import com.tools.app.db.Language2 as Language
import com.tools.app.db.PhraseGroup
import com.tools.app.db.Translate
import com.tools.app.request.ApiTranslator
import com.tools.app.request.SpeechTranslateListener
import com.tools.app.request.SpeechTranslateResult
import com.tools.app.request.TextTranslateListener
import com.tools.app.request.TextTranslateResult
import com.tools.app.request.getTranslator
import com.tools.app.request.isOfflineSupport
import com.tools.app.ui.adapter.HomeTextAdapter2
import com.tools.app.ui.dialog.VoiceInputDialog
import com.tools.app.utils.KeyboardUtils
import com.tools.app.utils.Logger
import com.tools.app.utils.SpanUtils
import app.binding.ActivityTranslateBinding
import com.tools.app.v7ui.dialog.MessageDialog
import app.ui.favorite.FavoriteTipView
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class TranslatePage : BaseActivity() {
    /**
     * The translation shown on the card. showResult or a favorite toggle sets it, and
     * clearCurrentTranslate saves it and sets it back to null.
     */
    private var currentTranslate: Translate? = null
    private val binding by lazy { ActivityTranslateBinding.inflate(layoutInflater) }
    /**
     * Read once from the "type" extra, defaulting to 0. In onCreate, 0 and an empty 3 focus the
     * input after the shared-element transition, 1 opens the voice dialog, 2 shows a passed
     * Translate, a non-empty 3 translates the passed text, and 4 only sets history visibility.
     */
    private val type by lazy { intent.getIntExtra("type", 0) }
    private val adapter = HomeTextAdapter2()
    /**
     * Null unless a PhraseGroup was put under the extra key. Its id scopes the favorite checks and
     * the adapter's groupId.
     */
    private val favoriteGroup: PhraseGroup? by lazy {
        intent.getSerializableExtra(getExtraKey()) as? PhraseGroup
    }

    companion object Launcher {
        @JvmStatic
        fun start(
            context: Activity,
            type: Int,
            inputText: String = "",
            vararg shareViewPair: Pair<View, String>,
        ) {
            // inputText is read back only by the type 3 branch of onCreate. The view/name pairs
            // become the shared elements of the scene transition.
            val intent = Intent(context, TranslatePage::class.java).apply {
                putExtra("type", type)
                putExtra("text", inputText)
            }
            ContextCompat.startActivity(
                context,
                intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context,
                    *shareViewPair
                ).toBundle()
            )
        }

        @JvmStatic
        fun startWithGroup(context: Activity, phraseGroup: PhraseGroup?) {
            // Always type 4, started without transition options. A null group leaves the extra
            // out, so favoriteGroup resolves to null.
            val intent = Intent(context, TranslatePage::class.java).apply {
                putExtra("type", 4)
                phraseGroup?.let {
                    putExtra(getExtraKey(), it)
                }
            }
            context.startActivity(intent)
        }

        fun startWithTranslate(context: Context, translate: Translate) {
            // The Translate uses the same extra key as groups, so on this path the as? PhraseGroup
            // cast in favoriteGroup yields null.
            context.startActivity(Intent(context, TranslatePage::class.java).apply {
                putExtra("type", 2)
                putExtra(getExtraKey(), translate)
            })
        }
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    override fun onBackPressed() {
        // The text is cleared, the field unfocused and the keyboard hidden before super handles
        // back.
        binding.input.setText("")
        binding.input.clearFocus()
        KeyboardUtils.hideKeyboard(this)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window transitions are set before super.onCreate and setContentView, because they must
        // be in place before content is added.
        window.enterTransition = Fade()
        window.exitTransition = Fade()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()

        // Collects the 10 most recent translations while the activity's lifecycle scope is active.
        // Each emission is copied into a new ArrayList, so the adapter gets a new list object
        // every time.
        lifecycleScope.launch {
            AppDatabase.getInstance().translateDao().getRecent(10).collect {
                adapter.submitList(ArrayList(it))
            }
        }

        when (type) {
            0 -> {
                // Focus and keyboard wait until the shared-element enter transition ends. The
                // listener removes itself so it fires once, and post runs the work after the
                // current frame.
                val transitionListener = object : Transition.TransitionListener {
                    override fun onTransitionEnd(transition: Transition?) {
                        window.sharedElementEnterTransition?.removeListener(this)
                        binding.input.post {
                            binding.input.requestFocus()
                            KeyboardUtils.showKeyboard(binding.input)
                            refreshHistoryVisibility()
                        }
                    }

                    override fun onTransitionCancel(transition: Transition?) {
                    }

                    override fun onTransitionPause(transition: Transition?) {
                    }

                    override fun onTransitionResume(transition: Transition?) {
                    }

                    override fun onTransitionStart(transition: Transition?) {
                    }

                }
                // If the window has no shared-element enter transition, the ?. call skips
                // registration and the input is not focused automatically.
                window.sharedElementEnterTransition?.addListener(transitionListener)
            }

            1 -> {
                refreshHistoryVisibility()
                showVoiceDialog()
            }

            2 -> {
                // A missing or wrong-typed extra gives null and nothing is shown. Otherwise the
                // bar is set to the stored pair first, because showResult takes its language
                // labels from the bar.
                val translate = intent.getSerializableExtra(getExtraKey()) as? Translate
                translate?.let {
                    binding.langBar.setFromLang(it.fromLang)
                    binding.langBar.setToLang(it.toLang)
                    refreshHistoryVisibility()
                    showResult(it)
                }
            }

            3 -> {
                // Whitespace-only text trims to empty and takes the focus-on-transition path below
                // instead of translating.
                binding.input.setText(intent.getStringExtra("text"))
                val text = binding.input.text.toString().trim()

                if (text.isNotEmpty()) {
                    refreshHistoryVisibility()
                    // The callback flag only decides whether the extra event is reported.
                    // prepareTextTranslate runs on every invocation either way.
                    requireVipAccess(this@TranslatePage) {
                        if (it) {
                            FunReportSdk.getInstance().reportEvent("pay_dj_s")
                        }
                        prepareTextTranslate(text)
                    }
                } else {
                    val transitionListener = object : Transition.TransitionListener {
                        override fun onTransitionEnd(transition: Transition?) {
                            window.sharedElementEnterTransition?.removeListener(this)
                            binding.input.post {
                                binding.input.requestFocus()
                                KeyboardUtils.showKeyboard(binding.input)
                                refreshHistoryVisibility()
                            }
                        }

                        override fun onTransitionCancel(transition: Transition?) {
                        }

                        override fun onTransitionPause(transition: Transition?) {
                        }

                        override fun onTransitionResume(transition: Transition?) {
                        }

                        override fun onTransitionStart(transition: Transition?) {
                        }

                    }
                    window.sharedElementEnterTransition?.addListener(transitionListener)
                }
            }

            4 -> {
                refreshHistoryVisibility()
            }
        }

        FunReportSdk.getInstance().reportEvent("f_dj_c")
    }

    override fun onDestroy() {
        getTranslator().release()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Saves whatever translation is on screen, so leaving the screen still stores it in the
        // database.
        clearCurrentTranslate()
    }

    /**
     * Fixes the bar's language pair before voice input. Each fallback also shows the selection tip
     * toast.
     */
    private fun validateLanguagePair() {
        with(binding) {
            var fromLang = langBar.getFromLang()
            val toLang = langBar.getToLang()
            when { // 自动检测时
                // "auto" is replaced only in the local variable: it becomes "en" when the target
                // is "zh", and "zh" otherwise. For example, auto→zh is checked as en→zh and
                // auto→fr as zh→fr.
                fromLang == "auto" -> {
                    fromLang = when {
                        toLang == "en" -> "zh"
                        toLang == "zh" -> "en"
                        else -> "zh"
                    }
                }
            }

            // Support means membership in the repository list of a Language built from the cleaned
            // name and the code, so it depends on Language equality matching those entries.
            val supportFromLang =
                LanguageSource.getLanguages().contains(Language(cleanLanguageName(fromLang), fromLang))
            val supportToLang = LanguageSource.getLanguages()
                .contains(Language(cleanLanguageName(toLang), toLang))

            // Neither side supported resets the bar to zh→en. Only the source unsupported makes
            // the source zh. Only the target unsupported writes the resolved source and makes the
            // target zh.
            if (!supportFromLang && !supportToLang) {
                Logger.log("都不支持")
                langBar.setFromLang("zh")
                langBar.setToLang("en")
                showToast(R.string.voice_lang_select_tip)
                return@with
            } else {
                if (!supportFromLang) {
                    Logger.log("不支持源语言")
                    langBar.setFromLang("zh")
                    langBar.setToLang(toLang)
                    showToast(R.string.voice_lang_select_tip)
                    return@with
                }
                if (!supportToLang) {
                    Logger.log("不支持目标语言")
                    langBar.setFromLang(fromLang)
                    langBar.setToLang("zh")
                    showToast(R.string.voice_lang_select_tip)
                    return@with
                }
            }

            Logger.log("都支持")
            // A resolved "auto" is always zh or en, so it always takes this branch and is written
            // back as that code. For example, both sides supported as fr→de becomes zh→de.
            if (fromLang == "zh" || fromLang == "en" || toLang == "zh" || toLang == "en") {
                langBar.setFromLang(fromLang)
                langBar.setToLang(toLang)
            } else {
                Logger.log("源语言不是中英，目标语言不是中英")
                langBar.setFromLang("zh")
                langBar.setToLang(toLang)
                showToast(R.string.voice_lang_select_tip)
            }
        }
    }

    private fun initView() {
        with(binding) {
            // Pads the root to the status bar height plus 10dp. The listener removes itself after
            // the first dispatch, so later inset changes are not applied, and the insets are
            // returned unconsumed.
            root.setOnApplyWindowInsetsListener { _, insets ->
                val top = WindowInsetsCompat.toWindowInsetsCompat(insets)
                    .getInsets(WindowInsetsCompat.Type.statusBars()).top
                root.setPadding(0, top + dpToPx(10), 0, 0)
                root.setOnApplyWindowInsetsListener(null)
                insets
            }

            back.setOnClickListener {
                onBackPressed()
            }

            mic.setOnClickListener {
                // The keyboard is hidden before the voice dialog opens, so it does not stay over
                // the dialog.
                KeyboardUtils.hideKeyboardFor(binding.input)
                showVoiceDialog()
            }

            clear.setOnClickListener {
                input.setText("")
            }

            // Wrapping is on and lines are capped at 5, while the raw input type stays single-line
            // text class. The keyboard therefore offers an action key instead of a newline.
            input.setHorizontallyScrolling(false)
            input.maxLines = 5
            input.setRawInputType(InputType.TYPE_CLASS_TEXT)
            input.addTextChangedListener(InputWatcher(this))
            // On Done with empty trimmed text, a toast shows and true consumes the action. With
            // text, translation starts but false is returned, so the editor's default Done
            // handling still runs, as it does for every other action.
            input.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val text = binding.input.text.toString().trim()
                    if (text.isEmpty()) {
                        showToast(R.string.plz_input_words)
                        return@setOnEditorActionListener true
                    } else {
                        requireVipAccess(this@TranslatePage) {
                            if (it) {
                                FunReportSdk.getInstance().reportEvent("pay_dj_s")
                            }
                            prepareTextTranslate(text)
                        }
                    }
                }
                return@setOnEditorActionListener false
            }
            // Same empty-text check and VIP gate as the Done action.
            startTranslate.setOnClickListener {
                val text = binding.input.text.toString().trim()
                if (text.isEmpty()) {
                    showToast(R.string.plz_input_words)
                } else {
                    requireVipAccess(this@TranslatePage) {
                        if (it) {
                            FunReportSdk.getInstance().reportEvent("pay_dj_s")
                        }
                        prepareTextTranslate(text)
                    }
                }
            }

            // From here the language bar's own layout is overridden. fromLang is pinned to the
            // start and centred on the exchange icon. The icon is 30dp square and sits 20dp after
            // fromLang, and toLang sits 10dp after the icon.
            langBar.setFunction("text")
            langBar.setType(0)
            val bind = langBar.getViewBinding()
            bind.root.setBackgroundResource(R.drawable.bg_lang_bar3)
            bind.root.setPadding(dpToPx(25), 0, dpToPx(25), 0)
            bind.exchange.setImageResource(R.drawable.exchange2)
            bind.fromLang.layoutParams =
                ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = R.id.exchange
                    topToTop = R.id.exchange
                }

            bind.exchange.layoutParams =
                ConstraintLayout.LayoutParams(dpToPx(30), dpToPx(30)).apply {
                    startToEnd = R.id.from_lang
                    marginStart = dpToPx(20)
                }

            bind.toLang.layoutParams =
                ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    startToEnd = R.id.exchange
                    topToTop = R.id.exchange
                    bottomToBottom = R.id.exchange
                    marginStart = dpToPx(10)
                }

            historyList.layoutManager = LinearLayoutManager(this@TranslatePage)

            // Every inserted range, such as one from a new history submission, scrolls the list
            // back to the top.
            adapter.registerAdapterDataObserver(ScrollToTopObserver(this))

            // With no group this is null.
            adapter.groupId = favoriteGroup?.id

            historyList.adapter = adapter

            speakView.setOnClickListener {
                // Passes the same group to the recording screen.
                RecordPage.start(this@TranslatePage, favoriteGroup)
            }
        }
    }

    /**
     * History is shown in every skin but V2.
     */
    private fun refreshHistoryVisibility() {
        val visible = getSkinStyle() != getStyleV2()
        binding.historyGroup.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Reads the languages from the bar at call time. If isLanguageAvailable rejects either
     * language, the text is translated straight away with no offline check.
     */
    private fun prepareTextTranslate(text: String) {
        with(binding) {
            val fromLang = langBar.getFromLang()
            val toLang = langBar.getToLang()

            val fromIsAvailable = isLanguageAvailable(fromLang)
            val toIsAvailable = isLanguageAvailable(toLang)
            if (!fromIsAvailable || !toIsAvailable) {
                textTranslate(text)
                return
            }

            // The install checks run only when offline support and the saved VIP preference both
            // hold. The first language not installed sets the VIP flag to false and shows its
            // download dialog, and the text is translated when that dialog is dismissed. When both
            // languages are installed, translation runs directly.
            if (isOfflineSupport() && Data.isPrefVip()) {
                with(this@TranslatePage) {
                    lifecycleScope.launch {
                        if (!getTranslator().isInstalled(fromLang)) {
                            Data.setVip(false)
                            showOfflineDialogFor(fromLang) {
                                textTranslate(text)
                            }
                            return@launch
                        }
                        if (!getTranslator().isInstalled(toLang)) {
                            Data.setVip(false)
                            showOfflineDialogFor(toLang) {
                                textTranslate(text)
                            }
                            return@launch
                        }
                        textTranslate(text)
                    }
                }
            } else {
                textTranslate(text)
            }
        }
    }

    private fun textTranslate(text: String) {
        // Saves the previous result before showing the loading state. The bar's languages are sent
        // now, but the stored result takes its languages from the callback.
        clearCurrentTranslate()
        showStatus(text, false)
        getTranslator().translateText(
            text,
            binding.langBar.getFromLang(),
            binding.langBar.getToLang(),
            object : TextTranslateListener {
                override fun onError() {
                    // Shows the error state, whose retry span calls textTranslate again with the
                    // same text.
                    showStatus(text, true)
                }

                override fun onStart() {
                    showStatus(text, true)
                    MessageDialog(this@TranslatePage)
                        .setMessage(getString(R.string.input_forbidden))
                        .setNegativeButton(getString(R.string.ok))
                        .show()
                }

                // Segments are joined with a single space using each one's target field, so
                // ["Hello", "world"] gives "Hello world". The stored source is the input text at
                // result time.
                override fun onResult(
                    fromLang: String,
                    toLang: String,
                    result: List<TextTranslateResult>,
                ) {
                    showResult(
                        Translate().also {
                            it.fromLang = fromLang
                            it.toLang = toLang
                            it.source = binding.input.text.toString()
                            it.target = result.joinToString(" ") { it.target }
                        })
                }

            })
    }

    /**
     * Writes the on-screen translation and ignores the id that saveAndGetId returns. Because the
     * field is then nulled, two calls in a row save only once.
     */
    private fun clearCurrentTranslate() {
        currentTranslate?.let {
            AppDatabase.getInstance().translateDao().saveAndGetId(it)
        }
        currentTranslate = null
    }

    /**
     * Download toasts instead when ApiTranslator reports that language already downloading, and
     * otherwise enqueues the download on the translator. fallback runs on any dismissal, so the
     * caller's translation still runs.
     */
    private fun showOfflineDialogFor(lang: String, fallback: (() -> Unit)?) {
        val dialog = MessageDialog(this)
            .setMessage(getString(R.string.offline_lang_tip, cleanLanguageName(lang)))
            .setPositiveButton(getString(R.string.download)) {
                if (ApiTranslator.isDownloading(lang)) {
                    showToastText(getString(R.string.offline_lang_downloading, cleanLanguageName(lang)))
                    return@setPositiveButton
                }
                getTranslator().enqueue(lang, ApiTranslator.download(lang))
            }
        dialog.setOnDismissListener {
            fallback?.invoke()
        }
        dialog.show()
    }

    /**
     * Runs validateLanguagePair first, so the dialog gets a checked source language from the bar.
     */
    private fun showVoiceDialog() {
        validateLanguagePair()
        VoiceInputDialog(this, binding.langBar.getFromLang()) {
            // A non-empty result goes through the VIP gate and becomes doVoiceTranslate's voice
            // path. An empty one refocuses the input with the keyboard 200ms later.
            if (it.isNotEmpty()) {
                requireVipAccess(this@TranslatePage) { isVip ->
                    if (isVip) {
                        FunReportSdk.getInstance().reportEvent("pay_dj_s")
                    }
                    doVoiceTranslate(it)
                }
            } else {
                AppContext.mainHandler().postDelayed(FocusInputRunnable(binding), 200L)
            }
        }.show()
    }

    /**
     * Switches the card to its status view showing source. An error stops the loading animation,
     * shows the error icon and adds a red clickable retry span that calls textTranslate(source).
     * Otherwise a looping loading animation plays with the translating text.
     */
    private fun showStatus(source: String, isError: Boolean) {
        with(binding) {
            card.visibility = View.VISIBLE
            statusGroup.visibility = View.VISIBLE
            resultGroup.visibility = View.GONE

            this.source.text = source

            if (isError) {
                statusIcon.cancelAnimation()
                statusIcon.setImageResource(R.drawable.error)
                statusText.text = SpanUtils.with(statusText)
                    .append(getString(R.string.translate_fail_prefix))
                    .append(getString(R.string.retry))
                    .setClickSpan(getColorRes(R.color.red), true) {
                        textTranslate(source)
                    }.create()
            } else {
                statusIcon.setAnimation("loading.json")
                statusIcon.repeatCount = ValueAnimator.INFINITE
                statusIcon.playAnimation()
                statusText.text = getString(R.string.translating)
            }
        }
    }

    /**
     * Shows a finished translation and makes it current, so the next clearCurrentTranslate saves
     * it. The language labels come from the bar, not from the translate's own fields. All click
     * listeners close over this translate object.
     */
    private fun showResult(translate: Translate) {
        with(binding) {
            card.visibility = View.VISIBLE
            statusGroup.visibility = View.GONE
            resultGroup.visibility = View.VISIBLE

            source.text = translate.source
            target.text = translate.target
            fromLangText.text = cleanLanguageName(langBar.getFromLang())
            toLangText.text = cleanLanguageName(langBar.getToLang())

            currentTranslate = translate

            // The speak button shows only when canSpeakTranslate is true for this result.
            toSpeak.visibility = if (translate.canSpeakTranslate()) View.VISIBLE else View.GONE
            toSpeak.setOnClickListener {
                // A click that isFastClick(1000L) flags is dropped before speak runs.
                if (it.isFastClick(1000L)) {
                    return@setOnClickListener
                }
                // The first callback plays the speaking animation from the assets folder. The
                // second cancels it and restores the active speaker icon.
                translate.speak(
                    {
                        toSpeak.setImageAssetsFolder("speak/images")
                        toSpeak.setAnimation("speak/data.json")
                        toSpeak.playAnimation()
                    },
                    {
                        toSpeak.cancelAnimation()
                        toSpeak.setImageResource(R.drawable.speak_active)
                    })
            }

            copySource.setOnClickListener {
                copyToClipboard(translate.source)
            }

            copyTarget.setOnClickListener {
                copyToClipboard(translate.target)
            }

            // The label is computed for favoriteGroup's id, and the icon below by the no-argument
            // isFavorite.
            this.favorite.setText(
                if (translate.isFavorite(favoriteGroup?.id)) {
                    R.string.favorite_yes
                } else {
                    R.string.favorite
                }
            )
            this.favorite.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                if (translate.isFavorite()) {
                    R.drawable.favorite_yes
                } else {
                    R.drawable.favorite_no
                },
                0,
                0
            )
            this.favorite.setOnClickListener {
                // Flips membership for favoriteGroup's id and keeps the group ids that favorite
                // returns for the tip view.
                val newValue = !translate.isFavorite(favoriteGroup?.id)
                val groupIds = translate.favorite(newValue, favoriteGroup?.id)
                this.favorite.setText(
                    if (translate.isFavorite(favoriteGroup?.id)) {
                        R.string.favorite_yes
                    } else {
                        R.string.favorite
                    }
                )
                this.favorite.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    if (translate.isFavorite()) {
                        R.drawable.favorite_yes
                    } else {
                        R.drawable.favorite_no
                    },
                    0,
                    0
                )
                // The row is saved now and also kept as current, so it is saved again on the next
                // clearCurrentTranslate.
                AppDatabase.getInstance().translateDao().saveAndGetId(translate)
                this@TranslatePage.currentTranslate = translate
                // The tip view's callback receives a translate and refreshes only the icon from
                // it, not the label.
                FavoriteTipView.show(
                    this@TranslatePage,
                    translate,
                    groupIds
                ) {
                    this.favorite.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, if (it.isFavorite()) {
                            R.drawable.favorite_yes
                        } else {
                            R.drawable.favorite_no
                        },
                        0,
                        0
                    )
                }
            }

            FunReportSdk.getInstance().reportEvent("dj_r_p")
        }
    }

    private fun doVoiceTranslate(voicePath: String) {
        // Saves the previous result, then shows a loading indicator instead of the status card. On
        // error a toast appears, loading is hidden and the card is left unchanged.
        clearCurrentTranslate()
        showLoading(getString(R.string.translate_ing))
        getTranslator().translateSpeech(
            voicePath,
            binding.langBar.getFromLang(),
            binding.langBar.getToLang(),
            object : SpeechTranslateListener {
                override fun onError() {
                    showToast(R.string.audio_translate_fail)
                    hideLoading()
                }

                override fun onResult(result: SpeechTranslateResult) {
                    hideLoading()
                    // The languages are read from the bar when the result arrives. The speech
                    // result supplies the source and target text, and targetTTS is set only when a
                    // TTS path is present, so otherwise it keeps the Translate's default.
                    showResult(Translate().also {
                        it.fromLang = binding.langBar.getFromLang()
                        it.toLang = binding.langBar.getToLang()
                        it.source = result.source
                        it.target = result.target
                        result.targetTTSPath?.let { path ->
                            it.targetTTS = path
                        }
                    })
                }
            })
    }

}
