/*
 * Lets DiffUtil keep a row in place while its record keeps its id, and rebind it only when
 * Translate's equality reports a change.
 */
package com.tools.app.ui.adapter

import androidx.recyclerview.widget.DiffUtil
import com.tools.app.db.Translate

/**
 * Rows are the same record when their ids match; their contents match when the whole Translate
 * is equal.
 */
class TranslateDiffCallback : DiffUtil.ItemCallback<Translate>() {
    override fun areItemsTheSame(oldItem: Translate, newItem: Translate) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Translate, newItem: Translate) = oldItem == newItem
}
