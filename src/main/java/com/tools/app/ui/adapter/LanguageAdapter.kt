/*
 * Lists language strings as tappable rows, each showing the name given by cleanLanguageName, while
 * a tap passes the raw string to the registered LanguageListener. setLanguages copies the list and
 * redraws. setDarkMode only sets a flag that is read while binding, so rows already on screen keep
 * their look until they are bound again, for example after the next setLanguages call.
 */
package com.tools.app.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.LangItemBinding
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.cleanLanguageName

class LanguageAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<LangItemBinding>>() {
    interface LanguageListener {
        fun onLanguageSelected(lang: String)
    }

    private val languages: MutableList<String> = ArrayList()
    private var listener: LanguageListener? = null
    /**
     * Read on every bind; both branches set colour and alpha, so a reused row never keeps the
     * other mode's look.
     */
    private var darkMode: Boolean = false

    fun setDarkMode(dark: Boolean) {
        darkMode = dark
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<LangItemBinding> {
        val binding = LangItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BaseViewHolderWithBinding(binding)
    }

    override fun onBindViewHolder(vh: BaseViewHolderWithBinding<LangItemBinding>, position: Int) {
        val lang = languages[position]
        val binding = vh.binding
        binding.name.text = cleanLanguageName(lang)
        if (darkMode) {
            binding.name.setTextColor(Color.WHITE)
            binding.name.alpha = 0.5f
            binding.icon.alpha = 0.5f
        } else {
            // The layout's own colour and full opacity, for a row bound before in dark mode.
            binding.name.setTextColor(0xFF303133.toInt())
            binding.name.alpha = 1f
            binding.icon.alpha = 1f
        }
        // The listener field is read at tap time, so one set after binding still gets taps, and
        // taps before setListener are ignored.
        binding.root.setOnClickListener { listener?.onLanguageSelected(lang) }
    }

    override fun getItemCount(): Int = languages.size

    fun setLanguages(list: List<String>) {
        languages.clear()
        languages.addAll(list)
        // Rebinds every row, which is also how a new dark mode setting reaches visible rows.
        notifyDataSetChanged()
    }

    fun setListener(listener: LanguageListener) {
        this.listener = listener
    }
}
