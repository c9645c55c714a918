/*
 * One instance serves either side of the pair. Chained setters, called after construction, decide
 * which side is set, which extra controls show and whether duplicates are listed. Every pick, from
 * the list or the auto button, goes through choose, which calls onSelected with the other side
 * unchanged and then closes. The search box refilters on each edit in the current showAll mode.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.DialogLangChooseBinding
import com.tools.app.base.BaseDialog
import com.tools.app.common.cleanLanguageName
import com.tools.app.db.Language2
import com.tools.app.ui.adapter.LanguageAdapter

/**
 * Picks one side of a language pair, the source unless setFromSide(false). The pick is handed
 * back as the new (from, to) pair, the other side unchanged.
 */
class LangChooseDialog(
    context: Context,
    private val from: String,
    private val to: String,
    private val languages: List<Language2?>,
    private val onSelected: (String, String) -> Unit
) : BaseDialog(context) {
    private val binding = DialogLangChooseBinding.inflate(layoutInflater)
    private val adapter = LanguageAdapter()
    /**
     * Read at pick time, so setFromSide can be called at any point before the user chooses.
     */
    private var fromSide = true
    private var showAll = true

    init {
        setContentView(binding.root)
        binding.list.layoutManager = LinearLayoutManager(context)
        binding.list.adapter = adapter
        adapter.setListener(object : LanguageAdapter.LanguageListener {
            override fun onLanguageSelected(lang: String) = choose(lang)
        })
        // "auto" is passed as the code for whichever side is being chosen.
        binding.auto.setOnClickListener { choose("auto") }
        binding.close.setOnClickListener { dismiss() }
        binding.search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = filter(s.toString())
        })
        // Fills the list once, before any setter has run; setShowAll later refilters.
        filter("")
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            // 80% of the screen height, at the bottom: on a 2000 px screen the panel is 1600 px
            // high.
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (context.resources.displayMetrics.heightPixels * 0.8f).toInt())
        }
    }

    /**
     * With showAll the list is shown as given: the common languages, then the "all" section
     * where they come again. A search, or showAll off, lists each language once.
     */
    private fun filter(query: String) {
        // Null entries are dropped. A code matches when the query is blank, or when the query is
        // found, ignoring case, in the code or in its cleaned name.
        val codes = languages.filterNotNull().map { it.code }.filter {
            query.isBlank() || it.contains(query, true) || cleanLanguageName(it).contains(query, true)
        }
        // The section title shows only for the full, unsearched list, the one case that keeps
        // repeats.
        binding.allTitle.visibility = if (showAll && query.isBlank()) View.VISIBLE else View.GONE
        // Example: [en, fr, en, fr, de] with showAll and no query lists five rows; with showAll
        // off the same list shows en, fr, de.
        adapter.setLanguages(if (showAll && query.isBlank()) codes else codes.distinct())
    }

    private fun choose(code: String) {
        // With from en and to fr, picking de gives (de, fr) on the source side and (en, de) on the
        // target side.
        if (fromSide) onSelected(code, to) else onSelected(from, code)
        dismiss()
    }

    fun setFromSide(fromSide: Boolean): LangChooseDialog {
        this.fromSide = fromSide
        return this
    }

    fun setShowAuto(show: Boolean): LangChooseDialog {
        binding.auto.visibility = if (show) View.VISIBLE else View.GONE
        return this
    }

    fun setShowSearch(show: Boolean): LangChooseDialog {
        binding.search.visibility = if (show) View.VISIBLE else View.GONE
        return this
    }

    fun setShowAll(show: Boolean): LangChooseDialog {
        showAll = show
        // Refilters with the current search text so the switch takes effect at once.
        filter(binding.search.text.toString())
        return this
    }
}
