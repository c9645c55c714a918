package com.zenlenor.king.translator.ui

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.PhraseListBinding
import app.binding.PhraseListV7Binding
import bean.ImageBean
import bean.TextBean
import bean.VoiceBean
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.getSkinStyle
import com.tools.app.common.getStyleV7
import com.tools.app.common.gson
import com.tools.app.db.AppDatabase
import com.tools.app.db.PhraseGroup
import com.tools.app.db.Translate
import com.tools.app.db.Translate7
import com.tools.app.ui.adapter.PhraseAdapter
import com.tools.app.ui.adapter.PhraseGroupAdapter
import com.tools.app.ui.adapter.PhraseGroupFavoritesAdapter
import com.tools.app.v7ui.activity.ImageBeanListToken
import com.tools.app.v7ui.adapter.Phrase7Adapter
import com.tools.app.v7ui.adapter.PhraseTextAdapter
import com.zenlenor.king.translator.ex.activity.PracticeV7Page
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Phrase groups and favourite folders; a tapped group shows its phrases in the same list, with
 * practice on the button. The V7 skin reads Translate7 records, the others Translate.
 */
class PhraseGroupPage : BaseActivity() {
    private val isV7 = getSkinStyle() == getStyleV7()
    private val binding by lazy { PhraseListBinding.inflate(layoutInflater) }
    private val bindingV7 by lazy { PhraseListV7Binding.inflate(layoutInflater) }

    private val groupAdapter = PhraseGroupAdapter { openGroup(it) }
    private val favoritesAdapter = PhraseGroupFavoritesAdapter { openGroup(it) }
    private val phraseAdapter = PhraseAdapter()
    private val phrase7Adapter = Phrase7Adapter()
    private val phraseTextAdapter = PhraseTextAdapter()

    private var group: PhraseGroup? = null
    private var phrases: List<Translate> = emptyList()
    private var phrases7: List<Translate7> = emptyList()
    private var listJob: Job? = null

    private val recyclerView: RecyclerView get() = if (isV7) bindingV7.recyclerView else binding.recyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(if (isV7) bindingV7.root else binding.root)
        recyclerView.layoutManager = LinearLayoutManager(this)
        if (isV7) {
            bindingV7.listCloseButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
            bindingV7.button.setOnClickListener { practice() }
        } else {
            binding.button.setOnClickListener { practice() }
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (group != null) showGroups() else finish()
            }
        })
        showGroups()
    }

    private fun showGroups() {
        group = null
        setTitle(getString(R.string.action_phrase))
        recyclerView.adapter = ConcatAdapter(groupAdapter, favoritesAdapter)
        listJob?.cancel()
        listJob = lifecycleScope.launch {
            AppDatabase.getInstance().phraseGroupDao().getAll().collect { all ->
                val favorites = all.filter { it.type == PhraseGroup.TYPE_FAVORITE }
                val default = PhraseGroup.defaultInstance()
                groupAdapter.setGroups(all.filter { it.type == PhraseGroup.TYPE_FIXED })
                favoritesAdapter.setGroups(if (favorites.any { it.id == default.id }) favorites else listOf(default) + favorites)
                showState(false)
            }
        }
    }

    private fun openGroup(item: PhraseGroup) {
        group = item
        setTitle(item.category)
        listJob?.cancel()
        listJob = lifecycleScope.launch {
            if (isV7) {
                val favorites = item.type == PhraseGroup.TYPE_FAVORITE
                recyclerView.adapter = if (favorites) phraseTextAdapter else phrase7Adapter
                AppDatabase.getInstance().translate7Dao().getByGroup(item.id).collect {
                    phrases7 = it
                    if (favorites) phraseTextAdapter.submitList(it) else phrase7Adapter.setItems(it)
                    showState(it.isEmpty())
                }
            } else {
                recyclerView.adapter = phraseAdapter
                AppDatabase.getInstance().translateDao().getByGroup(item.id).collect {
                    phrases = it
                    phraseAdapter.setPhrases(it)
                    showState(it.isEmpty())
                }
            }
        }
    }

    private fun setTitle(title: String) {
        if (isV7) bindingV7.listTitle.text = title else binding.titleBar.setTitle(title)
    }

    private fun showState(empty: Boolean) {
        val inGroup = group != null
        if (isV7) {
            bindingV7.emptyView.isVisible = empty
            bindingV7.button.isVisible = inGroup && !empty
        } else {
            binding.emptyView.isVisible = empty
            binding.button.isVisible = inGroup && !empty
        }
    }

    private fun practice() {
        val title = group?.category ?: return
        val favorites = group?.type == PhraseGroup.TYPE_FAVORITE
        if (isV7) PracticeV7Page.start(this, title, if (favorites) phrases7.map { asPhrase(it) } else phrases7)
        else PhrasePracticePage.start(this, title, phrases)
    }

    /**
     * A V7 folder holds feed messages: practice gets each one's text and translation, read as
     * PhraseTextAdapter reads them. The copy has no id, so speaking it saves nothing over the
     * message.
     */
    private fun asPhrase(row: Translate7): Translate7 {
        val (source, target) = when (row.type) {
            0 -> gson().fromJson(row.source, TextBean::class.java).let { it.source to it.text }
            4 -> gson().fromJson(row.source, ImageBean::class.java).content.let { it.sourceText to it.targetText }
            5 -> gson().fromJson<ArrayList<ImageBean>>(row.source, ImageBeanListToken().type).let { list ->
                list.joinToString("\n\n") { it.content.sourceText } to list.joinToString("\n\n") { it.content.targetText }
            }
            6 -> gson().fromJson(row.source, VoiceBean::class.java).result.let { it?.source.orEmpty() to it?.target.orEmpty() }
            else -> row.source to row.phraseTarget
        }
        return Translate7().also {
            it.fromLang = row.fromLang
            it.toLang = row.toLang
            it.targetTTS = row.targetTTS
            it.source = source
            it.phraseTarget = target
        }
    }
}
