/*
 * Shows saved translations as a diffed list, one row per Translate, compared by
 * TranslateDiffCallback. Click handlers are attached once per holder in onCreateViewHolder and
 * look up the row's item only when clicked, so a recycled holder acts on the item it currently
 * shows. Each row can play the translation aloud, copy either text, delete the record, toggle its
 * favorite state and pass the item to onItemTap. Favorite changes are written to the database and
 * redrawn on the spot, and a "FAVORITE" payload rebinds only that label and icon.
 */
package com.tools.app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.binding.TextItemBinding
import app.ui.favorite.FavoriteTipView
import com.airbnb.lottie.LottieAnimationView
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.ToastUtils
import com.tools.app.common.canSpeakTranslate
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.copyToClipboard
import com.tools.app.common.speak
import com.tools.app.audio.AudioPlayer
import com.tools.app.db.AppDatabase
import com.tools.app.db.Translate

class HomeTextAdapter2(private val onItemTap: ((Translate) -> Unit)? = null) :
    ListAdapter<Translate, BaseViewHolderWithBinding<TextItemBinding>>(TranslateDiffCallback()) {

    /**
     * Group passed to favorite() and to the tip view when a row's favorite state is toggled; it
     * stays null unless the owner sets it.
     */
    var groupId: Int? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolderWithBinding<TextItemBinding> {
        val viewHolder = BaseViewHolderWithBinding(
            TextItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

        // When the clicked view is a LottieAnimationView, the animation runs while the item is
        // spoken and is reset to the static speak icon when speech ends; any other view type only
        // stops AudioPlayer.
        viewHolder.binding.toSpeak.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("text_dia_play")
            // bindingAdapterPosition is negative (NO_POSITION) while the holder is unbound or a
            // list change is still pending, so each handler ignores the click rather than call
            // getItem with an invalid index.
            val position = viewHolder.bindingAdapterPosition
            if (position >= 0) {
                if (it is LottieAnimationView) {
                    getItem(position).speak({
                        it.setImageAssetsFolder("speak/images")
                        it.setAnimation("speak/data.json")
                        it.playAnimation()
                    }, {
                        it.cancelAnimation()
                        it.setImageResource(R.drawable.speak_active)
                    })
                } else AudioPlayer.stop()
            }
        }

        viewHolder.binding.speakTarget.setOnClickListener {
            val position = viewHolder.bindingAdapterPosition
            if (position >= 0) {
                copyToClipboard(getItem(position).target)
            }
        }
        viewHolder.binding.speakSource.setOnClickListener {
            val position = viewHolder.bindingAdapterPosition
            if (position >= 0) {
                copyToClipboard(getItem(position).source)
            }
        }
        viewHolder.binding.deleteButton.setOnClickListener {
            val position = viewHolder.bindingAdapterPosition
            if (position >= 0) {
                AppDatabase.getInstance().translateDao().delete(getItem(position))
            }
        }

        viewHolder.binding.favoriteText.setOnClickListener {
            val position = viewHolder.bindingAdapterPosition
            if (position >= 0) {
                val item = getItem(position)
                // Flips the current state, so a favorite becomes unfavorited and the reverse;
                // favorite() also receives groupId and returns the groups it changed, which are
                // handed to the tip view.
                val new = !item.isFavorite()
                val changedGroups = item.favorite(new, groupId)
                AppDatabase.getInstance().translateDao().update(item)
                // Label and icon are set on this holder right after the update, from the state
                // favorite() has just set on the item.
                viewHolder.binding.favoriteText.setText(if (item.isFavorite()) R.string.favorite_yes else R.string.favorite)
                viewHolder.binding.favoriteText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,if (item.isFavorite())R.drawable.favorite_yes else R.drawable.favorite_no,0,0)
                // The tip appears only when an Activity can be found from the row's context;
                // without one the toggle still happens.
                ToastUtils.findActivity(viewHolder.binding.root.context)?.let { act ->
                    FavoriteTipView.show(
                        act,
                        item,
                        changedGroups,
                        groupId
                    )
                }
            }
        }

        viewHolder.binding.root.setOnClickListener {
            val position = viewHolder.bindingAdapterPosition
            if (position >= 0) {
                onItemTap?.invoke(getItem(position))
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(
        holder: BaseViewHolderWithBinding<TextItemBinding>,
        position: Int
    ) {
        val item = getItem(position)
        holder.binding.sourceText.text = item.source
        holder.binding.targetText.text = item.target
        // Hiding the speak control for items that cannot be spoken also keeps its click handler
        // out of reach for them.
        holder.binding.toSpeak.visibility =
            if (item.canSpeakTranslate()) View.VISIBLE else View.GONE
        holder.binding.fromLang.text = cleanLanguageName(item.fromLang)
        holder.binding.toLang.text = cleanLanguageName(item.toLang)
        holder.binding.favoriteText.setText(if (item.isFavorite()) R.string.favorite_yes else R.string.favorite)
        holder.binding.favoriteText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,if (item.isFavorite())R.drawable.favorite_yes else R.drawable.favorite_no,0,0)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolderWithBinding<TextItemBinding>,
        position: Int,
        payloads: List<Any>
    ) {
        val item = getItem(position)
        // A first payload of "FAVORITE" means only the favorite state changed, so just the label
        // and icon are refreshed; any other payload, or none, falls through to the base call,
        // which runs the full bind above.
        if (payloads.firstOrNull() == "FAVORITE") {
            holder.binding.favoriteText.setText(if (item.isFavorite()) R.string.favorite_yes else R.string.favorite)
            holder.binding.favoriteText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,if (item.isFavorite())R.drawable.favorite_yes else R.drawable.favorite_no,0,0)
        } else
            super.onBindViewHolder(holder, position, payloads)
    }

}
