package com.zenlenor.king.translator.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.TranslateTitleBarBinding
import com.tools.app.common.LanguageRepository
import com.tools.app.common.cleanLanguageName
import com.tools.app.ui.dialog.LangChooseDialog

/**
 * Title bar of a picture translation result: back, and the source and target languages, each
 * opening the language chooser.
 */
class TranslateTitleBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    interface LanguageChangedListener {
        fun onLanguageChanged(src: String, dst: String)
    }

    private val binding = TranslateTitleBarBinding.inflate(LayoutInflater.from(context), this)
    private var listener: LanguageChangedListener? = null

    var srcLang = "auto"
        private set
    var dstLang = "en"
        private set

    init {
        binding.back.setOnClickListener { (context as? Activity)?.onBackPressed() }
        binding.srcText.setOnClickListener { choose(true) }
        binding.dstText.setOnClickListener { choose(false) }
    }

    private fun choose(fromSide: Boolean) {
        LangChooseDialog(context, srcLang, dstLang, LanguageRepository.imageLanguages()) { src, dst ->
            setSrcLanguage(src)
            setDstLanguage(dst)
            listener?.onLanguageChanged(srcLang, dstLang)
        }.setFromSide(fromSide).setShowAuto(fromSide).show()
    }

    fun setSrcLanguage(lang: String) {
        srcLang = lang
        binding.srcText.text = cleanLanguageName(lang)
    }

    fun setDstLanguage(lang: String) {
        dstLang = lang
        binding.dstText.text = cleanLanguageName(lang)
    }

    fun setLanguageChangedListener(listener: LanguageChangedListener) {
        this.listener = listener
    }
}
