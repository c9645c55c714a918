/*
 * Lists phrase translations as rows of source and target text, each with a speak button. Rows come
 * from an internal list that setPhrases replaces as a whole; the speak handler is attached once
 * per holder and reads the item at click time.
 */
package com.tools.app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemPhraseBinding
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.speak
import com.tools.app.db.Translate

class PhraseAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemPhraseBinding>>() {

    private val phrases = mutableListOf<Translate>()

    override fun getItemCount(): Int = phrases.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolderWithBinding<ItemPhraseBinding> {
        val viewHolder = BaseViewHolderWithBinding(
            ItemPhraseBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )

        // While the phrase is spoken the button plays its Lottie animation; when speech ends the
        // animation is cancelled and the static speak icon is restored. A negative position means
        // the holder is not bound, so the click is ignored.
        viewHolder.binding.speakButton.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("text_dia_play")
            val position = viewHolder.bindingAdapterPosition
            if (position >= 0) {
                val item = phrases[position]
                item.speak({
                    viewHolder.binding.speakButton.setImageAssetsFolder("speak/images")
                    viewHolder.binding.speakButton.setAnimation("speak/data.json")
                    viewHolder.binding.speakButton.playAnimation()
                }, {
                    viewHolder.binding.speakButton.cancelAnimation()
                    viewHolder.binding.speakButton.setImageResource(R.drawable.speak_active)
                })
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(
        holder: BaseViewHolderWithBinding<ItemPhraseBinding>,
        position: Int
    ) {
        val item = phrases[position]
        holder.binding.sourceText.text = item.source
        holder.binding.targetText.text = item.target
    }

    /**
     * The elements are copied into phrases, so later changes to the caller's list do not reach the
     * rows; every row is then redrawn.
     */
    fun setPhrases(list: List<Translate>) {
        phrases.clear()
        phrases.addAll(list)
        notifyDataSetChanged()
    }
}
