/*
 * Binds each image record to a pair of views, one showing the original picture and one showing the
 * translated picture. Once a record counts as complete, a tap switches between the two pictures.
 * setData fills the single backing list, and the item count, binding and completeness checks all
 * read from that same list.
 */
package com.tools.app.v7ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bean.ImageBean
import com.bumptech.glide.Glide
import com.tools.app.base.BaseViewHolderWithBinding
import java.io.File
import app.binding.ItemImagePairBinding

class ImagePairAdapter(private val context: Context) :
    RecyclerView.Adapter<BaseViewHolderWithBinding<ItemImagePairBinding>>() {
    /**
     * setData refills this same instance, so a later change to the list object a caller passed in
     * does not alter the adapter's data.
     */
    private var items = ArrayList<ImageBean>()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Positions past the end count as complete. Status 0 is never complete. Status 1 is complete only
     * when both the origin file and the translated file exist. Any other status is complete.
     */
    fun isItemComplete(position: Int): Boolean {
        if (position >= items.size) {
            return true
        }
        val item = items[position]
        val status = item.status
        if (status == 0) {
            return false
        }
        if (status == 1) {
            val originPath = item.path
            val transPath = item.result?.pasteImgPath.orEmpty()
            val originFile = File(originPath)
            // 本地不存在即为未合成
            if (!originFile.exists() || !File(transPath).exists()) {
                return false
            }
        }

        return true
    }

    override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemImagePairBinding>, position: Int) {
        val itemData = items[position]
        Glide.with(context).load(itemData.path).into(holder.binding.bigOriginImage)
        Glide.with(context).load(itemData.result?.pasteImgPath)
            .into(holder.binding.bigTransImage)
        // Tapping the original hides it and shows the translation, and tapping the translation
        // does the reverse, so each tap flips the visible picture.
        if (isItemComplete(position)) {
            holder.binding.bigOriginImage.setOnClickListener {
                holder.binding.bigTransImage.visibility = View.VISIBLE
                holder.binding.bigOriginImage.visibility = View.GONE
            }
            holder.binding.bigTransImage.setOnClickListener {
                holder.binding.bigTransImage.visibility = View.GONE
                holder.binding.bigOriginImage.visibility = View.VISIBLE
            }
        } else {
            // Empty listeners overwrite any toggle left on a recycled holder by an earlier bind,
            // so incomplete rows ignore taps.
            holder.binding.bigOriginImage.setOnClickListener {}
            holder.binding.bigTransImage.setOnClickListener {}
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): BaseViewHolderWithBinding<ItemImagePairBinding> {
        return BaseViewHolderWithBinding(ItemImagePairBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * Clears and then refills the list. With an empty argument, getItemCount returns 0 and
     * isItemComplete returns true for every position.
     */
    fun setData(data: ArrayList<ImageBean>) {
        items.clear()
        items.addAll(data)
    }

}
