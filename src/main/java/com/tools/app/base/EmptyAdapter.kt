/*
 * Shows one full-size placeholder item in a RecyclerView: each holder is an EmptyView filling the
 * parent whose retry button calls the optional callback, and each bind picks the no-network or
 * no-data icon and tips from current connectivity.
 */
package com.tools.app.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.zenlenor.king.translator.view.EmptyView
import com.tools.app.R
import com.tools.app.utils.NetworkUtils

class EmptyAdapter(val retryCallback: (() -> Unit)? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = EmptyView(parent.context)
        return object : RecyclerView.ViewHolder(view) {
            init {
                // Match-parent on both axes lets the placeholder fill the whole list area.
                itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                view.setButtonText(parent.context.resources.getString(R.string.empty_no_net_button))
                view.setOnRetryListener { retryCallback?.invoke() }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView as EmptyView
        val context = view.context
        // Connectivity is read on each bind, so the shown state changes only when the item is
        // bound again.
        if (!NetworkUtils.isConnected(context.applicationContext)) {
            view.setIcon(R.drawable.ic_no_net)
            view.setTips(context.getString(R.string.empty_no_net_tips))
        } else {
            view.setIcon(R.drawable.empty)
            view.setTips(context.getString(R.string.empty_no_data_tips))
        }
    }

    override fun getItemCount() = 1
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val layoutParams = holder.itemView.layoutParams
        // Under a staggered grid, full span stretches the single item across every column instead
        // of one.
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = true
        }
    }
}
