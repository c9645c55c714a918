/*
 * Presents the View given to the constructor as a list of exactly one row. Every holder created
 * wraps that same View, and binding changes nothing, so the caller sets the row's content.
 */
package com.tools.app.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class SingleViewAdapter(private val view: View):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class SingleViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return SingleViewHolder(view)
    }

    override fun getItemCount() = 1

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
    }
}
