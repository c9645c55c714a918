/*
 * A RecyclerView holder that runs an optional setup block on itself and caches views found by id,
 * so repeated lookups skip the layout search.
 */
package com.tools.app.base

import android.util.SparseArray
import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View, initBlock: (BaseViewHolder.() -> Unit)?) :
    RecyclerView.ViewHolder(itemView) {

    private val viewCache: SparseArray<View>

    init {
        viewCache = SparseArray()
    }

    /**
     * Runs after the cache is set up above, so the block may already call findView.
     */
    init {
        // 初始化Block
        initBlock?.invoke(this)
    }

    fun <T : View> findView(@IdRes resId: Int): T? {
        var view = viewCache.get(resId)
        if (null == view) {
            view = itemView.findViewById(resId)

            if (null != view) {
                viewCache.put(resId, view)
            }
        }

        return view as T?
    }

}
