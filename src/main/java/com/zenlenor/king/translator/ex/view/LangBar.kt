/*
 * A language bar view that shows a source and a target language, lets the user pick either through
 * LangChooseDialog or swap them, and then tells languageChangeCallback. The type field decides
 * which language list and dialog options are offered and which stored pair LanguagePrefs loads and
 * saves, so setType is expected before use. Every change goes through setFromLang and setToLang,
 * which update the field, the label and the saved value together. When function is non-empty, each
 * tap is reported as an event named with that prefix, carrying the pair as it was before the
 * change.
 */
package com.zenlenor.king.translator.ex.view

import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.LayoutLangBarBinding
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.common.LanguagePrefs
import com.tools.app.common.LanguageRepository
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.dp
import com.tools.app.common.setOnClickListeners
import com.tools.app.common.showToast
import com.tools.app.db.Language2
import com.tools.app.ui.dialog.LangChooseDialog

/**
 * 语言栏
 */
class LangBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    // 布局绑定
    private val binding: LayoutLangBarBinding

    // 语言改变回调
    var languageChangeCallback: LanguageChangeCallback? = null

    /**
     * Selects the language list, the dialog options and the prefs slot; values 0 to 4 are handled,
     * and any other value falls back to allLanguages.
     */
    private var type = 0

    /**
     * The JvmName on the getter keeps its JVM name from clashing with the explicit getFromLang()
     * below; the private setter leaves setFromLang and exchangeLanguages as the only writers.
     */
    var fromLang = "auto"
        @JvmName("fromLangValue") get
        private set
    var toLang = "en"
        @JvmName("toLangValue") get
        private set

    /**
     * Event name prefix; empty turns reporting off.
     */
    private var function = ""

    /**
     * 语言改变监听回调
     */
    interface LanguageChangeCallback {
        /**
         * Called after both setters have run, so a target of "auto" has already become "en".
         */
        fun onLanguagesChanged(from: String, to: String)
    }

    /**
     * 初始化
     */
    init {
        // inflate 布局到这个 view 上
        inflate(context, R.layout.layout_lang_bar, this)

        // 绑定
        binding = LayoutLangBarBinding.bind(this)

        // 设置左右 padding
        setPadding(dp(15), 0, dp(15), 0)

        // 绑定 点击事件 左侧语言 日志上报
        setOnClickListeners(
            arrayOf<View>(binding.fromText, binding.fromArrow),
            { _: View ->
                run {
                    // Reported before the dialog opens, so the map holds the pair before any
                    // change.
                    if (function.isNotEmpty()) {
                        FunReportSdk.getInstance().reportEvent(
                            function + "_lang_from",
                            mapOf(
                                "from" to fromLang,
                                "to" to toLang
                            )
                        )
                    }

                    // The dialog shows "auto" only for types 0 and 2, hides search for types 3 and
                    // 4 and for VIP users, and shows "all" only for type 0. A pick with equal
                    // sides shows a toast and changes nothing.
                    LangChooseDialog(
                        context,
                        fromLang,
                        toLang,
                        languages,
                    ) { fromLang: String, toLang: String ->
                        if (fromLang == toLang) {
                            showToast(R.string.from_and_to_cannot_same)
                        } else {
                            // The lambda parameters shadow the properties, so the callback reads
                            // this.fromLang and this.toLang, which hold any "auto" to "en" change
                            // made by setToLang.
                            setFromLang(fromLang)
                            setToLang(toLang)
                            if (languageChangeCallback != null) {
                                languageChangeCallback!!.onLanguagesChanged(
                                    this.fromLang,
                                    this.toLang
                                )
                            }
                        }
                    }.setShowAuto(type == 0 || type == 2).setFromSide(true) // 显示 自动 语言
                        .setShowSearch(type != 3 && type != 4 && !LanguagePrefs.isVip())
                        .setShowAll(type == 0).show()
                }
            })


        // 中间变换按钮 点击事件
        binding.exchangeButton.setOnClickListener { v: View -> exchangeLanguages(v) }


        // 绑定 点击事件 右侧语言 日志上报
        setOnClickListeners(
            arrayOf<View>(binding.toText, binding.toArrow),
            { _: View ->
                run {
                    if (function.isNotEmpty()) {
                        FunReportSdk.getInstance().reportEvent(
                            function + "_lang_to",
                            mapOf(
                                "from" to fromLang,
                                "to" to toLang
                            )
                        )
                    }

                    // Same flow as the left side, but opened with setFromSide(false) and reported
                    // with the "_lang_to" suffix.
                    LangChooseDialog(
                        context,
                        fromLang,
                        toLang,
                        languages,
                    ) { fromLang: String, toLang: String ->
                        if (fromLang == toLang) {
                            showToast(R.string.from_and_to_cannot_same)
                        } else {
                            setFromLang(fromLang)
                            setToLang(toLang)
                            if (languageChangeCallback != null) {
                                languageChangeCallback!!.onLanguagesChanged(
                                    this.fromLang,
                                    this.toLang
                                )
                            }
                        }
                    }.setShowAuto(type == 0 || type == 2).setFromSide(false) // 显示 自动 语言
                        .setShowSearch(type != 3 && type != 4 && !LanguagePrefs.isVip())
                        .setShowAll(type == 0).show()
                }
            })


        // 限制语言名称的长度
        val filters: Array<InputFilter?> =
            arrayOf<InputFilter?>(InputFilter.LengthFilter(4)) // 限制4个字符

        // Both labels share one filter array; text set later is cut to at most 4 characters.
        binding.fromText.filters = filters

        // The filter is set before the default text below, so that text is cut as well.
        binding.toText.filters = filters
        // The default target shows until a caller sets the pair (the V7 home sets only the source).
        binding.toText.text = cleanLanguageName(toLang)
    }

    /**
     * Built again each time a dialog opens. Types 0 and 4 give common plus all, 1 image, 2 common
     * plus voice, 3 document.
     */
    private val languages: List<Language2?>
        get() {
            if (type == 0) {
                return LanguageRepository.commonLanguages + LanguageRepository.allLanguages
            }
            if (type == 1) {
                return LanguageRepository.imageLanguages
            }
            if (type == 2) {
                return LanguageRepository.commonLanguages + LanguageRepository.voiceLanguages
            }
            if (type == 3) return LanguageRepository.documentLanguages
            if (type == 4) {
                return LanguageRepository.commonLanguages + LanguageRepository.allLanguages
            }
            return LanguageRepository.allLanguages
        }

    fun getFromLang(): String {
        return fromLang
    }

    /**
     * Returns the shown label, which is cleaned and at most 4 characters, not the language code.
     */
    fun getFromTextStr(): String {
        return binding.fromText.getText().toString()
    }

    fun getToLang(): String {
        return toLang
    }

    fun getToTextStr(): String {
        return binding.toText.getText().toString()
    }

    val viewBinding: LayoutLangBarBinding
        get() = binding

    /**
     * Only for VIP users with source "auto": picks "zh", or "en" when the target is already "zh",
     * so both sides never match; the change is saved through setFromLang.
     */
    fun applyAutoLang() {
        if (LanguagePrefs.isVip()) {
            if ("auto" == fromLang) {
                if ("zh" == toLang) {
                    setFromLang("en")
                } else {
                    setFromLang("zh")
                }
            }
        }
    }

    /**
     * The new LayoutParams carry only the constraints set here, so any constraints the three views
     * got from the layout XML are replaced.
     */
    fun applyDarkTheme() {
        // 改变背景颜色
        binding.root.setBackgroundResource(R.drawable.bg_lang_bar_dark)
        // 改变 箭头 切换样式
        binding.fromArrow.setImageResource(R.drawable.arrow_down_white)

        binding.toArrow.setImageResource(R.drawable.arrow_down_white)

        // 改变切换按钮和文字颜色
        binding.exchangeButton.setImageResource(R.drawable.exchange_white)
        binding.fromText.setTextColor(Color.WHITE)
        binding.toText.setTextColor(Color.WHITE)

        // 重新设置各元素的布局约束
        var params: LayoutParams?

        val fromText = binding.fromText
        // fromText sits at the parent start and is centred vertically on the exchange button.
        params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.startToStart = LayoutParams.PARENT_ID
        params.bottomToBottom = R.id.exchange_button
        params.topToTop = R.id.exchange_button
        fromText.setLayoutParams(params)

        val exchange = binding.exchangeButton
        // A 30dp square placed 20dp after fromText; no vertical constraint is set for it here.
        params = LayoutParams(dp(30), dp(30))
        params.startToEnd = R.id.from_text
        params.setMarginStart(dp(20))
        exchange.setLayoutParams(params)

        val toText = binding.toText
        // toText sits 10dp after the exchange button and is centred vertically on it.
        params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.startToEnd = R.id.exchange_button
        params.topToTop = R.id.exchange_button
        params.bottomToBottom = R.id.exchange_button
        params.setMarginStart(dp(10))
        toText.setLayoutParams(params)
    }

    /**
     * Changes only the text colors; the background, icons and layout stay as they were.
     */
    fun applyDarkTextColor() {
        binding.fromText.setTextColor(Color.WHITE)
        binding.toText.setTextColor(Color.WHITE)
    }

    /**
     * The click listeners are on the child views, so each child is disabled too, or taps would
     * still open the dialog.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.fromText.setEnabled(enabled)
        binding.fromArrow.setEnabled(enabled)
        binding.toText.setEnabled(enabled)
        binding.toArrow.setEnabled(enabled)
        binding.exchangeButton.setEnabled(enabled)
    }

    /**
     * No check is made here, so "auto" or a code equal to toLang is accepted. The value is saved
     * under the current type, which is slot 0 until setType is called.
     */
    fun setFromLang(lang: String) {
        this.fromLang = lang
        binding.fromText.text = cleanLanguageName(lang)

        LanguagePrefs.saveFromLang(type, this.fromLang)
    }

    fun setFunction(func: String) {
        this.function = func
    }

    fun setToLang(lang: String) {
        // 目标语言不能为 auto，改用英语
        var lang = lang
        // "auto" is not allowed as a target; for example, setToLang("auto") shows and saves "en".
        if ("auto" == lang) {
            lang = "en"
        }
        this.toLang = lang
        binding.toText.text = cleanLanguageName(lang)

        LanguagePrefs.saveToLang(type, this.toLang)
    }

    /**
     * Loads the pair stored for the new type and writes it back through the setters, from side
     * first; a stored target of "auto" becomes "en".
     */
    fun setType(type: Int) {
        this.type = type
        setFromLang(LanguagePrefs.loadFromLang(type))
        setToLang(LanguagePrefs.loadToLang(type))
    }

    companion object {
        /**
         * 交换 from 和 to 的语言
         */
        private fun LangBar.exchangeLanguages(v: View) {
            // Reports the pair as it was before the swap.
            if (this.function.isNotEmpty()) {
                FunReportSdk.getInstance().reportEvent(
                    this.function + "_lang_exchange",
                    mapOf(
                        "from" to this.fromLang,
                        "to" to this.toLang
                    )
                )
            }

            // Swap through locals. Example: "auto"/"fr" becomes "fr"/"auto", then the "auto"
            // target is replaced by "zh"; "auto"/"zh" becomes "zh"/"auto", then the target is
            // replaced by "en".
            val fromLang = this.fromLang
            val toLang = this.toLang
            this.fromLang = toLang
            this.toLang = fromLang
            // 原来的源语言是 auto 时，目标语言改用中文（新源语言是中文时改用英语）
            if ("auto" == this.toLang) {
                this.toLang = if ("zh" == this.fromLang) "en" else "zh"
            }
            // Unlike the dialog path, there is no check for equal sides here; the setters update
            // the labels and the saved values.
            setFromLang(this.fromLang)
            setToLang(this.toLang)

            if (languageChangeCallback != null) {
                languageChangeCallback!!.onLanguagesChanged(this.fromLang, this.toLang)
            }
        }
    }
}
