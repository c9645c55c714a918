/*
 * Lets the user rename a passed-in phrase group or, when none is given, create a new one. The
 * input is prefilled and focused. On confirm the input is checked for blank text and for clashes
 * with the default name and with stored names. It is then upserted, followed in order by a toast,
 * the onSaved callback and dismissal.
 */
package com.tools.app.v7ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.tools.app.R
import com.tools.app.base.BaseDialog
import com.tools.app.common.ToastUtils
import com.tools.app.common.getStringById
import com.tools.app.db.AppDatabase
import com.tools.app.db.PhraseGroup
import app.binding.DialogPhraseGroupBinding

class PhraseGroupDialog(
    context: Context,
    private val phraseGroup: PhraseGroup? = null,
    private val onSaved: ((PhraseGroup) -> Unit)? = null
) : BaseDialog(context) {
    private val binding = DialogPhraseGroupBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)

        binding.title.setText(if (phraseGroup != null) R.string.rename_favorite_folder else R.string.add_new_favorite_folder)

        binding.close.setOnClickListener { dismiss() }

        // A new group gets a suggested numbered name from the stored group count plus 2. For
        // example, with 3 stored groups the format argument is 5.
        val categoryName = phraseGroup?.category
            ?: context.getString(
                R.string.favorite_folder_default_name,
                AppDatabase.getInstance().phraseGroupDao().count() + 2
            )
        binding.input.setText(categoryName)
        binding.input.requestFocus()

        binding.confirm.setOnClickListener {
            // Trimming first makes whitespace-only input fail the blank check and keeps
            // surrounding spaces out of the stored name.
            val input = binding.input.text.toString().trim()
            if (input.isBlank()) {
                ToastUtils.showToast(R.string.plz_input_folder_name)
                return@setOnClickListener
            }

            // 检查是否与默认收藏夹同名
            val defaultName = getStringById(R.string.phrase_book_mine)
            // The default name is compared as an exact string. Clashes with stored groups are
            // decided by the DAO query.
            if (input == defaultName || AppDatabase.getInstance().phraseGroupDao().existsByCategory(input)) {
                ToastUtils.showToast(R.string.favorite_folder_name_repeat)
                return@setOnClickListener
            }

            // On a rename the caller's object is changed in place before the upsert. A new group
            // gets type 1 instead.
            phraseGroup?.category = input

            (phraseGroup ?: PhraseGroup().apply {
                category = input
                type = 1
            }).let {
                AppDatabase.getInstance().phraseGroupDao().upsert(it)
                ToastUtils.showToast(if (phraseGroup != null) R.string.rename_success else R.string.add_success)
                onSaved?.invoke(it)
            }

            dismiss()
        }

        window?.let {
            it.setBackgroundDrawable(ColorDrawable())
            // Asks for the soft keyboard to appear along with the focused input.
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            val attributes = it.attributes.apply {
                width = getDialogWidth()
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            it.attributes = attributes
        }
    }
}
