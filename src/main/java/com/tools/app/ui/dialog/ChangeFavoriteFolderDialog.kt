/*
 * Reads the folders from the database on each load and keeps the check state in the adapter's
 * selected list. Everything is built and wired in init, so the dialog is ready once shown.
 * loadGroups runs at the start and again after a new folder is made; confirm writes the records
 * and closes.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.DialogChangeFavoriteFolderBinding
import com.tools.app.R
import com.tools.app.base.BaseDialog
import com.tools.app.common.ToastUtils
import com.tools.app.db.AppDatabase
import com.tools.app.db.PhraseGroup
import com.tools.app.db.Translate
import com.tools.app.ui.adapter.FavoriteFolderAdapter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Lists the favourite folders (the default one first) with the folders of [list] checked; confirm
 * puts every record of [list] in exactly the checked folders.
 */
class ChangeFavoriteFolderDialog(context: Context, private val list: List<Translate>) : BaseDialog(context) {

    private val binding = DialogChangeFavoriteFolderBinding.inflate(layoutInflater)
    private val adapter = FavoriteFolderAdapter()

    init {
        setContentView(binding.root)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        // Starts with the union of the records' folders: records in {1} and {1, 3} open with
        // folders 1 and 3 checked.
        loadGroups(list.flatMap { it.favoriteGroups }.toSet())

        binding.closeButton.setOnClickListener { dismiss() }
        binding.newFolderButton.setOnClickListener {
            // The new folder's id is given by the database: it is the latest folder.
            FavoriteFolderDialog(context) { group ->
                val id = AppDatabase.getInstance().phraseGroupDao().getLatest()?.id ?: group.id
                // The current checks are kept and the new folder is added to them, so making a
                // folder does not lose what was ticked.
                loadGroups(adapter.getSelectedItems().map { it.id }.toSet() + id)
            }.show()
        }
        binding.confirmButton.setOnClickListener {
            val ids = adapter.getSelectedItems().map { it.id }
            list.forEach {
                // Each record's folders are replaced, not merged. A folder unchecked here is
                // removed from every record, and with nothing checked the records end up in no
                // folder.
                it.favoriteGroups.clear()
                it.favoriteGroups.addAll(ids)
            }
            // All records are written in a single update call.
            AppDatabase.getInstance().translateDao().update(*list.toTypedArray())
            ToastUtils.showToast(R.string.change_folder_success)
            dismiss()
        }

        window?.run {
            // A ColorDrawable with no colour is transparent, so only the layout's own background
            // shows.
            setBackgroundDrawable(ColorDrawable())
            val params = attributes
            params.width = dialogWidth()
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            attributes = params
        }
    }

    private fun loadGroups(selectedIds: Set<Int>) {
        // runBlocking waits for the first emission of the folder flow, so the list reflects the
        // database as of this call.
        val stored = runBlocking { AppDatabase.getInstance().phraseGroupDao().getAll().first() }
        // The default folder comes from defaultInstance, not the database, and always heads the
        // list; folders of other types are left out.
        val groups = listOf(PhraseGroup.defaultInstance()) + stored.filter { it.type == PhraseGroup.TYPE_FAVORITE }
        // The selection is cleared and rebuilt from ids so that it holds the new group objects,
        // not ones from an earlier load.
        adapter.getSelectedItems().clear()
        adapter.getSelectedItems().addAll(groups.filter { it.id in selectedIds })
        adapter.setItems(groups)
    }
}
