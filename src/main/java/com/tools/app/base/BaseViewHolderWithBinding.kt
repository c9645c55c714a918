package com.tools.app.base

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * A ViewHolder over a view binding. The optional block runs once, when the holder is made.
 */
open class BaseViewHolderWithBinding<VB : ViewBinding>(val binding: VB, block: ((VB) -> Unit)? = null) :
    RecyclerView.ViewHolder(binding.root) {

    init {
        block?.invoke(binding)
    }
}
