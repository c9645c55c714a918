/*
 * Shows image items whose status decides which overlays are visible and which image Glide loads.
 * onBindViewHolder sets the overlays and picks the image source in a single when expression, then
 * loads the image and sets the click handler. onViewRecycled stops the loading animation that
 * binding may have started. setData replaces the backing list.
 */
package com.tools.app.v7ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bean.ImageBean
import app.binding.SourceItemBinding
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.tools.app.base.BaseViewHolderWithBinding
import android.view.View

class SourceListAdapter(private val listener: OnPositionClickListener?
) : RecyclerView.Adapter<BaseViewHolderWithBinding<SourceItemBinding>>() {

    private val items = ArrayList<ImageBean>()

    override fun getItemCount(): Int = items.size


    override fun onBindViewHolder(holder: BaseViewHolderWithBinding<SourceItemBinding>, position: Int) {
        val item = items[position]
        // 状态 0: 加载中, 1: 完成, 2: 失败
        val url = when (item.status) {
            0 -> {
                holder.binding.apply {
                    multiBoxAmplify.visibility = View.GONE
                    multiStatusView.visibility = View.VISIBLE
                    multiStatusFail.visibility = View.GONE
                    multiStatusLoad.visibility = View.VISIBLE
                    // The animation started here is cancelled in onViewRecycled.
                    multiStatusLoad.playAnimation()
                }
                item.path
            }

            1 -> {
                holder.binding.apply {
                    multiBoxAmplify.visibility = View.VISIBLE
                    multiStatusView.visibility = View.GONE
                }
                item.content.url
            }

            2 -> {
                holder.binding.apply {
                    multiBoxAmplify.visibility = View.GONE
                    multiStatusView.visibility = View.VISIBLE
                    multiStatusFail.visibility = View.VISIBLE
                    multiStatusLoad.visibility = View.GONE
                }
                item.path
            }

            else -> {
                holder.binding.apply {
                    multiBoxAmplify.visibility = View.GONE
                    multiStatusView.visibility = View.GONE
                }
                item.path
            }
        }

        with(holder.binding) {
            // Glide is given the application context from Utils.getApp, so the request follows the
            // application's lifecycle rather than an Activity's. A later into on the same
            // imageView replaces it.
            Glide.with(Utils.getApp()).load(url).into(imageView)
            root.setOnClickListener {
                // Taps on rows whose status is not 1 are ignored. The position passed on is the
                // one captured when the row was bound.
                if (item.status == 1)
                    listener?.onPositionClick(position)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolderWithBinding<SourceItemBinding> {
        return BaseViewHolderWithBinding(SourceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * Only swaps the contents; the caller must call a notify method for the RecyclerView to show
     * the new data.
     */
    fun setData(data: ArrayList<ImageBean>) {
        items.clear()
        items.addAll(data)
    }

    override fun onViewRecycled(
        holder: BaseViewHolderWithBinding<SourceItemBinding>
    ) {
        super.onViewRecycled(holder)
        holder.binding.multiStatusLoad.cancelAnimation()
    }

    interface OnPositionClickListener {
        fun onPositionClick(position: Int)
    }
}
