/*
 * A text translation screen: the user types into the input, picks languages on the lang bar, and
 * triggers translation with the keyboard's done action or the translate button. Both triggers trim
 * the text, hide the keyboard and go through requireVipAccess into prepareTextTranslate. That step
 * may first show an offline-language dialog, and then calls textTranslate, whose listener drives
 * showStatus (loading or error) and showResult (result, storage and actions). The integer "type"
 * extra decides the startup path in onCreate: 0 focuses the input after the shared-element
 * transition, 2 shows a passed Translate, and 3 prefills the input and may translate it at once.
 * Every method shares the lazily inflated binding, and favouriting uses the optional PhraseGroup
 * extra.
 */
package com.zenlenor.king.translator.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.transition.Fade
import android.transition.Transition
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.inputmethod.EditorInfo
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieDrawable
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.Data
import com.tools.app.common.ToastUtils
import com.tools.app.common.canSpeakTranslate
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.copyToClipboard
import com.tools.app.common.getColorRes
import com.tools.app.common.getExtraKey
import com.tools.app.common.isLanguageAvailable
import com.tools.app.common.requireVipAccess
import com.tools.app.common.speak
import com.tools.app.db.AppDatabase
import com.tools.app.db.PhraseGroup
import com.tools.app.db.Translate
import com.tools.app.request.ApiTranslator
import com.tools.app.request.TextTranslateListener
import com.tools.app.request.TextTranslateResult
import com.tools.app.request.getTranslator
import com.tools.app.request.isOfflineSupport
import com.tools.app.ui.adapter.HomeTextAdapter2
import com.tools.app.utils.SpanUtils
import com.tools.app.utils.TabTracker
import app.binding.ActivityTranslateSimpleBinding
import app.binding.LangBarBinding
import app.ui.favorite.FavoriteTipView
import com.tools.app.v7ui.dialog.MessageDialog
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class TranslateSimplePage : BaseActivity() {

    // The binding comes from its static inflater.
    private val binding by lazy {
        ActivityTranslateSimpleBinding.inflate(layoutInflater)
    }
    /**
     * Launch mode read once from the intent; with no extra it is 0, the focus-the-input path.
     */
    private val type by lazy { intent.getIntExtra("type", 0) }
    /**
     * Given the recent-translation list from the database flow that onCreate collects.
     */
    private val adapter = HomeTextAdapter2()
    /**
     * Reads the same extra key that startWithTranslate uses for a Translate, so for a type 2
     * launch the safe cast gives null and favourites apply without a group.
     */
    private val favoriteGroup by lazy { intent.getSerializableExtra(getExtraKey()) as? PhraseGroup }

    /**
     * Wires every input and button listener, then reshapes the lang bar's own views, and returns
     * the lang bar binding it edited.
     */
    private fun initView(): LangBarBinding {
        binding.root.setOnApplyWindowInsetsListener(::onApplyInsets)
        binding.backButton.setOnClickListener(::onBackClick)
        binding.recordButton.setOnClickListener(::onRecordClick)
        binding.clear.setOnClickListener(::onClearClick)
        binding.input.setHorizontallyScrolling(false)
        binding.input.setRawInputType(InputType.TYPE_CLASS_TEXT)
        binding.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Reads the field's whole text instead of the change arguments; when it becomes empty,
            // the result, status, action and speak views are hidden so no stale translation stays
            // shown.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val isEmpty = binding.input.text.toString().isEmpty()
                binding.clear.setVisibility(if (isEmpty) View.GONE else View.VISIBLE)
                if (isEmpty) {
                    binding.resultText.text = ""
                    binding.resultGroup.setVisibility(View.GONE)
                    binding.statusGroup.setVisibility(View.GONE)
                    binding.actionGroup.setVisibility(View.GONE)
                    binding.speak.setVisibility(View.GONE)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // Done with non-empty text starts a translation just like the translate button does.
        binding.input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val text = binding.input.text.toString().trim()
                if (text.isNotEmpty()) {
                    TabTracker.hideKeyboard(this)
                    // The flag from requireVipAccess only decides whether the event is reported. The
                    // translation runs whenever the callback fires.
                    requireVipAccess(this) {
                        if (it) FunReportSdk.getInstance().reportEvent("pay_dj_s")
                        prepareTextTranslate(text)
                    }
                } else {
                    ToastUtils.showToast(R.string.plz_input_words)
                    // Returning true for empty input consumes the action, so the keyboard stays
                    // open for typing.
                    return@setOnEditorActionListener true
                }
            }
            // Any other outcome returns false and lets the system run its default handling of the
            // action.
            return@setOnEditorActionListener false
        }
        // The hint is set 500 ms after setup, not in the layout.
        binding.input.postDelayed({ applyHint() }, 500)
        binding.inputArea.setOnClickListener(::onInputFocusClick)
        binding.translateButton.setOnClickListener(::onTranslateClicked)
        val langBar = binding.langBar
        langBar.setFunction("text")
        langBar.setType(0)
        val langBinding = langBar.getViewBinding()
        langBinding.root.setBackgroundResource(R.drawable.bg_lang_bar3)
        langBinding.root.setPadding(ToastUtils.dpToPx(25), 0, ToastUtils.dpToPx(25), 0)
        langBinding.exchange.setImageResource(R.drawable.exchange2)
        // The from label starts at the parent edge and is centred vertically on the exchange icon
        // by pinning its top and bottom to the icon's.
        val fromParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        fromParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        fromParams.topToTop = R.id.exchange
        fromParams.bottomToBottom = R.id.exchange
        langBinding.fromLang.layoutParams = fromParams
        // The exchange icon is a fixed 30 dp square placed 20 dp after the from label.
        val exchangeParams = ConstraintLayout.LayoutParams(ToastUtils.dpToPx(30), ToastUtils.dpToPx(30))
        exchangeParams.startToEnd = R.id.from_lang
        exchangeParams.setMarginStart(ToastUtils.dpToPx(20))
        langBinding.exchange.layoutParams = exchangeParams
        // The to label follows the exchange icon at a 10 dp margin and uses the same vertical
        // centring.
        val toParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        toParams.startToEnd = R.id.exchange
        toParams.topToTop = R.id.exchange
        toParams.bottomToBottom = R.id.exchange
        toParams.setMarginStart(ToastUtils.dpToPx(10))
        langBinding.toLang.layoutParams = toParams
        return langBinding
    }

    /**
     * Same path as the keyboard done action: empty trimmed text gives a toast, otherwise the
     * keyboard is hidden and the translation goes through requireVipAccess.
     */
    private fun onTranslateClicked(view: View) {
        val text = binding.input.text.toString().trim()
        if (text.isEmpty()) {
            ToastUtils.showToast(R.string.plz_input_words)
        } else {
            TabTracker.hideKeyboard(this)
            requireVipAccess(this) {
                if (it) FunReportSdk.getInstance().reportEvent("pay_dj_s")
                prepareTextTranslate(text)
            }
        }
    }

    /**
     * Pads the root with the status bar height plus 10 dp; with a 24 dp status bar the top padding
     * comes to 34 dp.
     */
    private fun onApplyInsets(view: View, insets: WindowInsets): WindowInsets {
        val statusBarHeight = WindowInsetsCompat.toWindowInsetsCompat(insets)
            .getInsets(WindowInsetsCompat.Type.statusBars()).top
        binding.root.setPadding(0, statusBarHeight + ToastUtils.dpToPx(10), 0, 0)
        // The listener removes itself, so the padding is worked out only from the first insets
        // delivered.
        binding.root.setOnApplyWindowInsetsListener(null)
        // The insets are passed on unchanged so child views still receive them.
        return insets
    }

    private fun onBackClick(view: View) = onBackPressed()

    /**
     * Opens RecordPage with the optional phrase group so that flow can use the same group.
     */
    private fun onRecordClick(view: View) = RecordPage.start(this, favoriteGroup)

    private fun onClearClick(view: View) = binding.input.setText("")

    private fun applyHint() = binding.input.setHint(R.string.plz_input_words)

    /**
     * Tapping anywhere in the input area focuses the field, puts the cursor at the end of the text
     * and opens the keyboard.
     */
    private fun onInputFocusClick(view: View) {
        binding.input.requestFocus()
        binding.input.setSelection(binding.input.text.length)
        TabTracker.showKeyboard(binding.input)
    }

    /**
     * Chooses between an immediate translation and an offline-language check that runs before it.
     */
    private fun prepareTextTranslate(text: String) {
        val from = binding.langBar.fromLang
        val to = binding.langBar.toLang
        // The check runs only when both languages pass isLanguageAvailable, isOfflineSupport is
        // true and Data.isPrefVip is set; otherwise the translation starts at once.
        if (isLanguageAvailable(from) && isLanguageAvailable(to) && isOfflineSupport() && Data.isPrefVip()) {
            lifecycleScope.launch {
                // isInstalled is called inside a coroutine, and the source language is checked
                // before the target, so at most one dialog is shown per request.
                val isFromReady = getTranslator().isInstalled(from)
                if (!isFromReady) {
                    Data.setVip(false)
                    showOfflineDialog(from) { textTranslate(text) }
                } else {
                    val isToReady = getTranslator().isInstalled(to)
                    if (!isToReady) {
                        Data.setVip(false)
                        showOfflineDialog(to) { textTranslate(text) }
                    } else {
                        textTranslate(text)
                    }
                }
            }
        } else {
            textTranslate(text)
        }
    }

    /**
     * The positive button starts a download, and the dismiss listener runs the fallback, so the
     * translation still happens once the dialog closes whichever way it is closed.
     */
    private fun showOfflineDialog(lang: String, fallback: (() -> Unit)?) {
        val dialog = MessageDialog(this).setMessage(getString(R.string.offline_lang_tip, cleanLanguageName(lang)))
                .setPositiveButton(getString(R.string.download)) { handleDownload(view = it, lang = lang) }
        dialog.setOnDismissListener { handleDialogDismiss(fallback, it) }
        dialog.show()
    }

    /**
     * A language already downloading only gets a toast naming it, so the same download is not
     * queued twice.
     */
    private fun handleDownload(view: View, lang: String) {
        if (ApiTranslator.isDownloading(lang)) {
            val tip = getString(R.string.offline_lang_downloading, cleanLanguageName(lang))
            ToastUtils.showToast(tip)
        } else {
            getTranslator().enqueue(lang, ApiTranslator.download(lang))
        }
    }

    private fun handleDialogDismiss(fallback: (() -> Unit)?, dialog: DialogInterface?) {
        fallback?.invoke()
    }

    /**
     * Switches to the result state and binds the actions to this Translate; listeners are replaced
     * on each call, so they always act on the latest result.
     */
    private fun showResult(translate: Translate) {
        binding.resultGroup.setVisibility(View.VISIBLE)
        binding.actionGroup.setVisibility(View.VISIBLE)
        binding.statusGroup.setVisibility(View.GONE)
        // Writing the source back into the field fires the text watcher, which leaves the result
        // views alone because the text is not empty.
        binding.input.setText(translate.source)
        binding.input.clearFocus()
        binding.resultText.text = translate.target
        // Each result shown is saved to the translation table, including one passed in for a type
        // 2 launch.
        AppDatabase.getInstance().translateDao().saveAndGetId(translate)
        binding.speak.setVisibility(if (translate.canSpeakTranslate()) View.VISIBLE else View.GONE)
        binding.speak.setOnClickListener { onSpeakClick(translate, it) }
        binding.copyButton.setOnClickListener { onCopyClick(translate, it) }
        binding.favoriteButton.setImageResource(if (translate.isFavorite()) R.drawable.favorite_yes else R.drawable.favorite_no)
        binding.favoriteButton.setOnClickListener { onFavoriteClick(translate, it) }
        FunReportSdk.getInstance().reportEvent("dj_r_p")
    }

    private fun onSpeakClick(translate: Translate, view: View) = translate.speak()

    private fun onCopyClick(translate: Translate, view: View) = copyToClipboard(translate.target)

    /**
     * Toggles membership for the current phrase group, or with no group when the group id is null.
     */
    private fun onFavoriteClick(translate: Translate, view: View) {
        // The new state is the inverse of membership in this group.
        val isFavorite = !translate.isFavorite(favoriteGroup?.id)
        val groupIds = translate.favorite(isFavorite, favoriteGroup?.id)
        // The icon reflects isFavorite with no group argument, not only membership in the current
        // group.
        binding.favoriteButton.setImageResource(if (translate.isFavorite()) R.drawable.favorite_yes else R.drawable.favorite_no)
        AppDatabase.getInstance().translateDao().update(translate)
        // The tip view calls back with a Translate, and the icon is refreshed from it again.
        FavoriteTipView.show(this, translate, groupIds) {
            binding.favoriteButton.setImageResource(if (it.isFavorite()) R.drawable.favorite_yes else R.drawable.favorite_no)
        }
    }

    /**
     * Shows the status row in place of the result text; source is kept so the retry link can
     * translate the same text again.
     */
    private fun showStatus(source: String, errored: Boolean) {
        binding.statusGroup.setVisibility(View.VISIBLE)
        binding.resultGroup.setVisibility(View.VISIBLE)
        binding.speak.setVisibility(View.GONE)
        binding.resultText.text = ""
        // The error state stops the Lottie animation and swaps in a static error image.
        if (errored) {
            binding.loadingView.cancelAnimation()
            binding.loadingView.setImageResource(R.drawable.error)
            // The retry part of the message is a red clickable span, so tapping it calls
            // textTranslate with the original text.
            binding.statusText.text = SpanUtils.with(binding.statusText)
                    .append(getString(R.string.translate_fail_prefix))
                    .append(getString(R.string.retry)).setClickSpan(getColorRes(R.color.red), true) { onRetryClick(source, it) }
                    .create()
        } else {
            // The loading state plays the Lottie asset in an endless loop until the error state or
            // showResult hides or replaces it.
            binding.loadingView.setAnimation("loading.json")
            binding.loadingView.setRepeatCount(LottieDrawable.INFINITE)
            binding.loadingView.playAnimation()
            binding.statusText.text = getString(R.string.translating)
        }
    }

    private fun onRetryClick(source: String, view: View) = textTranslate(source)

    /**
     * Shows the loading state first, then asks the translator using whatever languages the lang
     * bar holds at the moment of the call.
     */
    private fun textTranslate(text: String) {
        showStatus(text, errored = false)
        getTranslator().translateText(text, binding.langBar.fromLang, binding.langBar.toLang, object : TextTranslateListener {
            override fun onStart() {
                showStatus(text, errored = true)
                MessageDialog(this@TranslateSimplePage).setMessage(getString(R.string.input_forbidden)).setPositiveButton(getString(R.string.ok)).show()
            }

            // Builds a fresh Translate from the languages the translator reports back, not the
            // ones the lang bar asked for.
            override fun onResult(from: String, to: String, result: List<TextTranslateResult>) {
                val translate = Translate()
                translate.fromLang = from
                translate.toLang = to
                translate.source = binding.input.text.toString()
                // Result segments are joined with single spaces; segments "Hello" and "world" give
                // "Hello world".
                translate.target = result.joinToString(" ") { it.target }
                showResult(translate)
            }

            // Any failure shows the error state with its retry link.
            override fun onError() = showStatus(text, errored = true)
        })
    }

    /**
     * Clears the input, its hint, focus and the result area and hides the keyboard before the
     * default back handling closes the page.
     */
    override fun onBackPressed() {
        binding.input.setText("")
        binding.input.setHint("")
        binding.input.clearFocus()
        binding.resultGroup.setVisibility(View.GONE)
        TabTracker.hideKeyboard(this)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fade transitions are set on the window before super.onCreate and setContentView so that
        // they apply to this activity's enter and exit.
        window.setEnterTransition(Fade())
        window.setExitTransition(Fade())
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
        // The collection is tied to the activity's lifecycle scope, and collectLatest drops an
        // emission that is still being handled when a newer one arrives.
        lifecycleScope.launch {
            // Each emission of the ten most recent translations is copied into a new ArrayList, so
            // the adapter always receives a new list object.
            AppDatabase.getInstance().translateDao().getRecent(10).collectLatest { adapter.submitList(ArrayList(it)) }
        }
        when {
            // Focus waits for the shared-element enter transition; when the window has none, the
            // safe call skips the listener and the keyboard is not opened.
            type == 0 -> {
                val listener = object : Transition.TransitionListener {
                    override fun onTransitionEnd(transition: Transition) {
                        // The listener removes itself so that it runs only once.
                        window.getSharedElementEnterTransition()?.removeListener(this)
                        // Posting delays the focus and keyboard request until the input is ready
                        // to take them.
                        binding.input.post {
                            binding.input.requestFocus()
                            TabTracker.showKeyboard(binding.input)
                        }
                    }

                    override fun onTransitionCancel(transition: Transition) = Unit

                    override fun onTransitionPause(transition: Transition) = Unit

                    override fun onTransitionResume(transition: Transition) = Unit

                    override fun onTransitionStart(transition: Transition) = Unit
                }
                window.getSharedElementEnterTransition()?.addListener(listener)
            }
            // A missing or wrongly typed extra makes the cast null, and the page stays empty.
            type == 2 -> {
                val translate = intent.getSerializableExtra(getExtraKey()) as? Translate
                if (translate != null) {
                    binding.langBar.setFromLang(translate.fromLang)
                    binding.langBar.setToLang(translate.toLang)
                    showResult(translate)
                }
            }
            // Text comes from the "text" extra that start writes; the trimmed copy decides whether
            // to translate at once.
            type == 3 -> {
                binding.input.setText(intent.getStringExtra("text"))
                val text = binding.input.text.toString().trim()
                // Non-empty text is translated straight away through the same access check as a
                // manual request.
                if (text.isNotEmpty()) {
                    requireVipAccess(this) {
                        if (it) FunReportSdk.getInstance().reportEvent("pay_dj_s")
                        prepareTextTranslate(text)
                    }
                } else {
                    // Empty text falls back to the type 0 behaviour: focus and keyboard after the
                    // enter transition.
                    val listener = object : Transition.TransitionListener {
                        override fun onTransitionEnd(transition: Transition) {
                            window.getSharedElementEnterTransition()?.removeListener(this)
                            binding.input.post {
                                binding.input.requestFocus()
                                TabTracker.showKeyboard(binding.input)
                            }
                        }

                        override fun onTransitionCancel(transition: Transition) = Unit

                        override fun onTransitionPause(transition: Transition) = Unit

                        override fun onTransitionResume(transition: Transition) = Unit

                        override fun onTransitionStart(transition: Transition) = Unit
                    }
                    window.getSharedElementEnterTransition()?.addListener(listener)
                }
            }
        }
        FunReportSdk.getInstance().reportEvent("f_dj_c")
    }

    /**
     * The translator is released before the default teardown.
     */
    override fun onDestroy() {
        getTranslator().release()
        super.onDestroy()
    }

    companion object {
        /**
         * Opens the page with a scene transition built from the given view and name pairs, which
         * is what lets the type 0 and 3 paths wait for the shared-element transition.
         */
        @JvmStatic
        fun start(context: Activity, type: Int, inputText: String, vararg shareViewPair: Pair<View, String>) {
            val intent = Intent(context, TranslateSimplePage::class.java)
            intent.putExtra("type", type)
            intent.putExtra("text", inputText)
            ContextCompat.startActivity(context, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(context, *shareViewPair).toBundle())
        }

        /**
         * Uses launch type 2 with no transition options, so the page goes straight to showing the
         * passed result.
         */
        fun startWithTranslate(context: Context, translate: Translate) {
            val intent = Intent(context, TranslateSimplePage::class.java)
            intent.putExtra("type", 2)
            intent.putExtra(getExtraKey(), translate)
            context.startActivity(intent)
        }

        /**
         * Uses launch type 4, which onCreate does not branch on, so only favoriteGroup picks up
         * what is passed here.
         */
        @JvmStatic
        fun startWithGroup(context: Activity, phraseGroup: PhraseGroup?) {
            val intent = Intent(context, TranslateSimplePage::class.java)
            intent.putExtra("type", 4)
            // With a null group nothing is written under the key, and favoriteGroup stays null.
            if (phraseGroup != null) intent.putExtra(getExtraKey(), phraseGroup)
            context.startActivity(intent)
        }
    }
}
