/*
 * Shows each entry as one row with two image views, the original and the translated image, each
 * loaded from its own string, and a tap on the row flips the translated image between shown and
 * gone. setData replaces both lists and redraws every row. The row count follows the translation
 * list, while binding also reads the original list at the same index, so that list needs at least
 * as many entries. The holder bound at selectedPosition is remembered so that refreshSelected can
 * flip that row from outside the list.
 */
package com.tools.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ImageResultItemBinding
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.loadImage

class ImageResultAdapter(private val context: Context? = null) : RecyclerView.Adapter<BaseViewHolderWithBinding<ImageResultItemBinding>>() {
    private var originals = ArrayList<String>()
    private var translations = ArrayList<String>()
    /**
     * Starts at 0, so until setSelectedPosition is called the first row is the one remembered; a
     * new value takes effect only when that row is next bound.
     */
    private var selectedPosition = 0

    /**
     * Holder last bound at selectedPosition, or null until such a bind happens.
     */
    private var selectedHolder: BaseViewHolderWithBinding<ImageResultItemBinding>? = null

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /**
     * The entries are copied into the adapter's own lists, so later changes to the caller's lists
     * do not reach the adapter until setData is called again.
     */
    fun setData(original: ArrayList<String>, translation: ArrayList<String>) {
        originals.clear()
        translations.clear()
        originals.addAll(original)
        translations.addAll(translation)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<ImageResultItemBinding> {
        return BaseViewHolderWithBinding(ImageResultItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(vh: BaseViewHolderWithBinding<ImageResultItemBinding>, position: Int) {
        // The holder is kept out of the recycle pool, so selectedHolder stays tied to the row it
        // was bound for.
        vh.setIsRecyclable(false)
        val binding = vh.binding
        binding.original.loadImage(originals[position])
        binding.image.loadImage(translations[position])
        binding.root.setOnClickListener { toggleImage(binding) }

        if (position == selectedPosition) {
            selectedHolder = vh
        }
    }

    // Shows or hides the translated image laid over the original
    private fun toggleImage(binding: ImageResultItemBinding) {
        if (binding.image.visibility == View.VISIBLE) {
            binding.image.visibility = View.GONE
        } else {
            binding.image.visibility = View.VISIBLE
        }
    }

    /**
     * With 3 translations and 2 originals, binding row 2 reads originals[2] and throws.
     */
    override fun getItemCount(): Int = translations.size

    /**
     * Does nothing if no row at selectedPosition has been bound yet.
     */
    fun refreshSelected() {
        selectedHolder?.let { toggleImage(it.binding) }
    }
}
