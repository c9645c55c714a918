/*
 * Shows a source and target language pair with a swap button, and lets the user change either side
 * through LangChooseDialog. A host calls setType to choose the language list and dialog options
 * and to restore the pair saved for that type. It can then call setFunction to turn on event
 * reporting and setLanguageChangeCallback to get change notices. Every change goes through
 * setFromLang and setToLang, which update the label and save the code through EventLogger under
 * the current type. Changes made by the user then pass the final pair to the listener.
 */
package com.zenlenor.king.translator.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.LangBarBinding
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.common.EventLogger
import com.tools.app.common.LanguageRepository
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.dp
import com.tools.app.common.setClickListeners
import com.tools.app.common.showToast
import com.tools.app.ui.dialog.LangChooseDialog

class LangBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Gets the pair after a dialog pick or a swap; setFromLang, setToLang and setType never call
     * it themselves.
     */
    interface OnLanguageChangeListener {
        fun onLanguageChanged(fromLang: String, toLang: String)
    }

    private val binding: LangBarBinding

    private var callback: OnLanguageChangeListener? = null
    /**
     * Kotlin would generate getFromLang() for this property, which would clash with the explicit
     * getFromLang() below, so the JVM getter is renamed; toLang and viewBinding are renamed for
     * the same reason.
     */
    var fromLang: String = "auto"
        @JvmName("fromLangValue") get
        private set
    var toLang: String = "en"
        @JvmName("toLangValue") get
        private set
    /**
     * Prefix for event names; while it is empty no event is sent, and for example "text" gives
     * "text_lang_from".
     */
    private var function: String = ""
    /**
     * Picks the language list, the dialog options and the slot used to load and save languages; it
     * is set through setType.
     */
    private var type = 0

    init {
        inflate(context, R.layout.lang_bar, this)
        binding = LangBarBinding.bind(this)

        setPadding(dp(15), 0, dp(15), 0)

        // The label and its arrow both open the dialog for the source side.
        setClickListeners(binding.fromLang, binding.fromArrow) {
            if (function.isNotEmpty()) {
                FunReportSdk.getInstance().reportEvent("${function}_lang_from", mapOf("from" to fromLang, "to" to toLang))
            }
            LangChooseDialog(context, fromLang, toLang, getLanguages()) { from, to ->
                if (from == to) {
                    showToast(R.string.from_and_to_cannot_same)
                } else {
                    setFromLang(from)
                    setToLang(to)
                    callback?.onLanguageChanged(fromLang, toLang)
                }
            }.setShowAuto(type == 0 || type == 2)
                .setFromSide(true)
                .setShowSearch(type != 3 && !EventLogger.isAutoDetect())
                .setShowAll(type == 0).show()
        }

        setClickListeners(binding.toLang, binding.toArrow) {
            if (function.isNotEmpty()) {
                FunReportSdk.getInstance().reportEvent("${function}_lang_to", mapOf("from" to fromLang, "to" to toLang))
            }
            LangChooseDialog(context, fromLang, toLang, getLanguages()) { from, to ->
                if (from == to) {
                    showToast(R.string.from_and_to_cannot_same)
                } else {
                    setFromLang(from)
                    setToLang(to)
                    callback?.onLanguageChanged(fromLang, toLang)
                }
            }.setShowAuto(type == 0 || type == 2)
                .setFromSide(false)
                .setShowSearch(type != 3 && !EventLogger.isAutoDetect())
                .setShowAll(type == 0).show()
        }

        binding.exchange.setOnClickListener {
            if (function.isNotEmpty()) {
                FunReportSdk.getInstance().reportEvent("${function}_lang_exchange", mapOf("from" to fromLang, "to" to toLang))
            }

            // Example: from "auto" and to "zh" swap to from "zh" and to "auto", and the check
            // below then sets to "en" because from is "zh", which gives zh to en.
            val temp = toLang
            toLang = fromLang
            fromLang = temp

            // "auto" cannot be a target language, so pick a concrete one instead
            if (toLang == "auto") {
                toLang = if (fromLang == "zh") "en" else "zh"
            }

            // Running the setters again refreshes both labels and saves the swapped pair.
            setFromLang(fromLang)
            setToLang(toLang)

            callback?.onLanguageChanged(fromLang, toLang)
        }
    }

    /**
     * Types 0 and 2 put the common languages ahead of the full list or the voice list, and any
     * other unknown type falls back to the full list.
     */
    private fun getLanguages() = when (type) {
        0 -> LanguageRepository.commonLanguages + LanguageRepository.allLanguages
        1 -> LanguageRepository.imageLanguages
        2 -> LanguageRepository.commonLanguages + LanguageRepository.voiceLanguages
        3 -> LanguageRepository.documentLanguages
        else -> LanguageRepository.allLanguages
    }

    fun getFromLang(): String {
        return fromLang
    }

    fun getToLang(): String {
        return toLang
    }

    fun getViewBinding(): LangBarBinding {
        return binding
    }

    val viewBinding: LangBarBinding
        @JvmName("viewBinding") get() = binding

    /**
     * When auto-detect is on, a source of "auto" is replaced by a real language that differs from
     * the target: "en" if the target is "zh", otherwise "zh". The listener is not told.
     */
    fun resolveAutoFromLang() {
        if (EventLogger.isAutoDetect() && fromLang == "auto") {
            if (toLang == "zh") {
                setFromLang("en")
            } else {
                setFromLang("zh")
            }
        }
    }

    /**
     * Switches to white text and icons on the dark background and rebuilds the constraints so the
     * from label, swap button and to label sit in one row from the start edge, with the labels
     * centred vertically on the button.
     */
    fun applyDarkTheme() {
        binding.root.setBackgroundResource(R.drawable.bg_lang_bar_dark)
        binding.exchange.setImageResource(R.drawable.exchange_white)
        binding.fromLang.setTextColor(Color.WHITE)
        binding.toLang.setTextColor(Color.WHITE)
        binding.fromArrow.setImageResource(R.drawable.arrow_down_white)
        binding.toArrow.setImageResource(R.drawable.arrow_down_white)
        binding.fromLang.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = R.id.exchange
            bottomToBottom = R.id.exchange
        }
        binding.exchange.layoutParams = ConstraintLayout.LayoutParams(dp(30), dp(30)).apply {
            startToEnd = R.id.from_lang
            marginStart = dp(20)
        }
        binding.toLang.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            startToEnd = R.id.exchange
            topToTop = R.id.exchange
            bottomToBottom = R.id.exchange
            marginStart = dp(10)
        }
    }

    /**
     * Clicks are attached to the children, so each clickable child is enabled or disabled along
     * with the bar.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.fromLang.isEnabled = enabled
        binding.fromArrow.isEnabled = enabled
        binding.toLang.isEnabled = enabled
        binding.toArrow.isEnabled = enabled
        binding.exchange.isEnabled = enabled
    }

    /**
     * A code for which cleanLanguageName returns an empty name is ignored, so the field, the label
     * and the saved value stay as they were.
     */
    fun setFromLang(fromLang: String) {
        val name = cleanLanguageName(fromLang)
        if (name.isNotEmpty()) {
            this.fromLang = fromLang
            binding.fromLang.text = name
            EventLogger.saveFromLang(type, this.fromLang)
        }
    }

    fun setFunction(function: String) {
        this.function = function
    }

    fun setLanguageChangeCallback(callback: OnLanguageChangeListener) {
        this.callback = callback
    }

    /**
     * "auto" is never kept as a target and is stored as "en"; unlike setFromLang, this accepts any
     * other code.
     */
    fun setToLang(toLang: String) {
        var lang = toLang
        if ("auto" == toLang) {
            lang = "en"
        }
        this.toLang = lang
        binding.toLang.text = cleanLanguageName(this.toLang)
        EventLogger.saveToLang(type, this.toLang)
    }

    /**
     * type is set before loading so the setters read the saved values for that type and save them
     * back under the same type. Without this call the pair stays at "auto" and "en" and type 0 is
     * used.
     */
    fun setType(type: Int) {
        this.type = type
        setFromLang(EventLogger.loadFromLang(type))
        setToLang(EventLogger.loadToLang(type))
    }

    companion object
}
