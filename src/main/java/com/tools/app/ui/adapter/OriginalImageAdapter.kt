/*
 * Shows only the original image of each entry, using the same row layout as ImageResultAdapter
 * with the translated image view hidden on every bind. setOriginals copies the given list and
 * redraws all rows. Like ImageResultAdapter, it makes its holders non-recyclable and remembers the
 * one bound at selectedPosition.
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

class OriginalImageAdapter(private val context: Context? = null) : RecyclerView.Adapter<BaseViewHolderWithBinding<ImageResultItemBinding>>() {
    private var originals = ArrayList<String>()
    private var selectedPosition: Int = 0

    private var selectedHolder: BaseViewHolderWithBinding<ImageResultItemBinding>? = null

    fun setOriginals(original: ArrayList<String>) {
        originals.clear()
        originals.addAll(original)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<ImageResultItemBinding> {
        return BaseViewHolderWithBinding(ImageResultItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ImageResultItemBinding>, position: Int) {
        // Kept out of the recycle pool so that a stored holder is not rebound to another position.
        holder.setIsRecyclable(false)

        val binding = holder.binding
        binding.original.loadImage(originals[position])
        // Only the original is shown here; the translated image stays hidden
        binding.image.visibility = View.GONE

        // selectedPosition stays 0 here, so the holder stored is the first row's.
        if (position == selectedPosition) {
            selectedHolder = holder
        }
    }

    override fun getItemCount(): Int = originals.size
}
