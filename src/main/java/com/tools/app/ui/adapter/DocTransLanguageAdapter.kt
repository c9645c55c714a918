/*
 * Lists language codes as tappable rows that show cleaned-up names, with one code disabled and one
 * marked as selected. A tap records that row's code as the selection and redraws every row, so
 * only that row stays selected.
 */
package com.tools.app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.cleanLanguageName
import app.binding.ItemDocTransLangBinding

class DocTransLanguageAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemDocTransLangBinding>>() {
    private val languages = mutableListOf<String>()
    /**
     * Both fields start as "en", so that row begins disabled and selected at once.
     */
    private var excludedLanguage = "en"
    private var selectedLanguage = "en"

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolderWithBinding<ItemDocTransLangBinding> {
        return BaseViewHolderWithBinding(
                ItemDocTransLangBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
        )
    }

    override fun onBindViewHolder(
        holder: BaseViewHolderWithBinding<ItemDocTransLangBinding>,
        position: Int
    ) {
        val lang = languages[position]
        val binding = holder.binding
        binding.langText.setText(cleanLanguageName(lang))
        binding.langText.setEnabled(lang != excludedLanguage)
        binding.langText.setSelected(lang == selectedLanguage)
        binding.langText.setOnClickListener {
            selectedLanguage = lang
            // A full refresh is needed because the previously selected row, anywhere in the list,
            // must also be redrawn. For example, tapping "fr" while "en" is selected rebinds both
            // rows.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return languages.size
    }
}
