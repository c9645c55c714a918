/*
 * Shows a dialog that either creates a new favorite folder or renames the phrase group passed in.
 * Whether a group was passed decides the title, the prefilled name and the success toast. On
 * confirm, the trimmed name is checked against blank input, a reserved string and the categories
 * already stored. If it passes, the group goes through the DAO's insert and then to the callback
 * before the dialog closes. The DAO calls return their results directly and run on the thread that
 * builds or clicks the dialog.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.binding.DialogFavoriteBinding
import com.tools.app.R
import com.tools.app.base.BaseDialog
import com.tools.app.common.ToastUtils
import com.tools.app.common.getStringById
import com.tools.app.db.AppDatabase
import com.tools.app.db.PhraseGroup

class FavoriteFolderDialog(
    context: Context,
    private val phraseGroup: PhraseGroup? = null,
    private val callback: ((phraseGroup: PhraseGroup) -> Unit)? = null
) : BaseDialog(context) {

    private val binding = DialogFavoriteBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)

        binding.titleText.setText(if (phraseGroup != null) R.string.rename_favorite_folder else R.string.add_new_favorite_folder)
        binding.cancelButton.setOnClickListener { onCloseClick(it) }
        // A rename starts from the current category. A new folder is prefilled from a count of
        // stored groups plus two, so with 3 groups the format string receives 5.
        binding.nameEdit.setText(phraseGroup?.category ?: context.getString(R.string.favorite_folder_default_name, AppDatabase.getInstance().phraseGroupDao().count() + 2))
        binding.nameEdit.requestFocus()
        binding.confirmButton.setOnClickListener { onConfirmClick(it) }

        window?.run {
            setBackgroundDrawable(ColorDrawable())
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            val params = attributes
            params.width = dialogWidth()
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            attributes = params
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        val name = binding.nameEdit.text.toString().trim()
        if (name.isBlank()) {
            ToastUtils.showToast(R.string.plz_input_folder_name)
        } else {
            // The reserved string from phrase_book_mine is refused just like a category already in
            // the database.
            if (name == getStringById(R.string.phrase_book_mine) || AppDatabase.getInstance().phraseGroupDao()
                    .existsByCategory(name)
            ) {
                ToastUtils.showToast(R.string.favorite_folder_name_repeat)
            } else {
                // Renaming changes the passed object in place, so the same instance is inserted
                // and handed to the callback.
                phraseGroup?.category = name
                // This local shadows the property, which is why the toast below reads
                // this.phraseGroup to tell rename from add.
                val phraseGroup = phraseGroup ?: PhraseGroup().also {
                    it.category = name
                    it.type = 1
                }
                // The same insert call serves both the new-folder path and the rename path.
                AppDatabase.getInstance().phraseGroupDao().insert(phraseGroup)
                ToastUtils.showToast(if (this.phraseGroup != null) R.string.rename_success else R.string.add_success)
                callback?.invoke(phraseGroup)
                dismiss()
            }
        }
    }
}
