/*
 * Shows saved Translate records as rows of source and target text and keeps them in step with new
 * lists through DiffUtil. The adapter owns its list: submitData diffs the new list against the
 * current one, sends the changes to the RecyclerView, then replaces the contents. Every click
 * handler is attached once per holder and looks up its item through getTranslate at click time, so
 * recycled rows act on their current item. A long press opens a popup with copy, delete, favorite
 * and record actions; delete and favorite write straight to the Translate DAO without touching the
 * adapter's list.
 */
package com.tools.app.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemTextBinding
import app.binding.PopupMenuBinding
import app.ui.favorite.FavoriteTipView
import com.`fun`.report.sdk.FunReportSdk
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel
import com.zenlenor.king.translator.ui.RecordPage
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.canSpeakTranslate
import com.tools.app.common.copyToClipboard
import com.tools.app.common.dp
import com.tools.app.common.dpToPx
import com.tools.app.common.findActivity
import com.tools.app.common.setOnClickListeners
import com.tools.app.common.setOnLongClickListeners
import com.tools.app.common.speak
import com.tools.app.db.AppDatabase
import com.tools.app.db.Translate

@Suppress("NAME_SHADOWING")
class HomeTextAdapter(private val changeLangTap: (Translate) -> Unit) : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemTextBinding>>() {

    /**
     * Changes only through submitData, so it always matches what the RecyclerView was last told
     * about.
     */
    private val items = mutableListOf<Translate>()

    override fun getItemCount() = items.size

    /**
     * Returns null for a stale position such as NO_POSITION (-1) after a row is removed, so a late
     * click does nothing instead of throwing.
     */
    fun getTranslate(pos: Int) = items.getOrNull(pos)

    override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemTextBinding>, position: Int) {
        val data = items[position]
        holder.binding.let {
            it.sourceText.text = data.source
            it.targetText.text = data.target
            // Hides the speak button for records that canSpeakTranslate rejects, so speech can
            // only start from rows that support it.
            it.toSpeak.visibility = if (data.canSpeakTranslate()) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BaseViewHolderWithBinding<ItemTextBinding>(
        ItemTextBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
    ).apply {
        // Listeners are set once here and not in onBindViewHolder, so each reads
        // bindingAdapterPosition when it fires rather than capturing a bound item.
        binding.changeLangButton.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("text_dia_trans")
            getTranslate(bindingAdapterPosition)?.let { changeLangTap(it) }
        }
        setOnClickListeners(binding.targetText, binding.toSpeak) {
            FunReportSdk.getInstance().reportEvent("text_dia_play")
            // The first callback starts the speaking animation and the second restores the static
            // speak icon.
            getTranslate(bindingAdapterPosition)?.speak({
                binding.toSpeak.setImageAssetsFolder("speak/images")
                binding.toSpeak.setAnimation("speak/data.json")
                binding.toSpeak.playAnimation()
            }, {
                binding.toSpeak.cancelAnimation()
                binding.toSpeak.setImageResource(R.drawable.speak)
            })
        }
        // Long press shows a popup menu with copy, delete, favorite and record actions
        setOnLongClickListeners(binding.root, binding.targetText) { view ->
            FunReportSdk.getInstance().reportEvent("text_dia_press")
            // Declared before the menu handlers so their lambdas capture this variable; it is
            // assigned further down, before any menu item can be tapped.
            var popWindow: PopupWindow? = null
            val bind = PopupMenuBinding.inflate(LayoutInflater.from(view.context))
            bind.copySource.setOnClickListener {
                popWindow?.dismiss()
                getTranslate(bindingAdapterPosition)?.source?.let { copyToClipboard(it) }
            }
            bind.copyTarget.setOnClickListener {
                popWindow?.dismiss()
                getTranslate(bindingAdapterPosition)?.target?.let { copyToClipboard(it) }
            }
            // Removes the row only from the database; the adapter's list changes only when
            // submitData is next called.
            bind.delete.setOnClickListener {
                popWindow?.dismiss()
                getTranslate(bindingAdapterPosition)?.let {
                    AppDatabase.getInstance().translateDao()
                        .delete(it)
                }
            }
            // The label and icon reflect the favorite state at the moment of the press, while the
            // click handler reads the record again so it toggles the current value.
            getTranslate(bindingAdapterPosition)?.let { pressed ->
                bind.favorite.setText(if (pressed.isFavorite()) R.string.favorite_yes else R.string.favorite)
                bind.favorite.setCompoundDrawablesRelativeWithIntrinsicBounds(0, if (pressed.isFavorite()) R.drawable.favorite_yes else R.drawable.favorite_no, 0, 0)
                bind.favorite.setOnClickListener {
                    getTranslate(bindingAdapterPosition)?.let { current ->
                        val changedGroups = current.favorite(!current.isFavorite())
                        // Saves the toggled record before the tip view is shown with the groups
                        // that the toggle changed.
                        AppDatabase.getInstance().translateDao().update(current)
                        view.context.findActivity()?.let { activity ->
                            FavoriteTipView.show(activity, current, changedGroups)
                        }
                    }
                    popWindow?.dismiss()
                }
            }
            bind.record.setOnClickListener {
                popWindow?.dismiss()
                RecordPage.start(it.context)
            }
            val shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setAllCorners(RoundedCornerTreatment())
                .setAllCornerSizes(10f.dp)
                .build()
            val materialShapeDrawable = MaterialShapeDrawable(shapeAppearanceModel)
            materialShapeDrawable.setTint(Color.WHITE)
            materialShapeDrawable.setPaintStyle(Paint.Style.FILL)
            materialShapeDrawable.setShadowCompatibilityMode(MaterialShapeDrawable.SHADOW_COMPAT_MODE_ALWAYS)
            materialShapeDrawable.initializeElevationOverlay(view.context)
            materialShapeDrawable.elevation = 3f.dp
            bind.root.background = materialShapeDrawable
            // The padding and disabled clipping leave room around the menu for its elevated
            // shadow; the final true makes the popup focusable.
            popWindow = PopupWindow(FrameLayout(view.context).apply {
                setPadding(dpToPx(5), dpToPx(10), dpToPx(5), dpToPx(10))
                clipChildren = false
                clipToPadding = false
                addView(bind.root)
            }, WRAP_CONTENT, WRAP_CONTENT, true)
            popWindow.showAsDropDown(binding.sourceText, 0, 0)
            // Returning true consumes the long press so no normal click follows it.
            true
        }
    }

    fun submitData(translates: List<Translate>) {
        // The callback keeps a reference to this.items, so the diff must finish before the list is
        // cleared below; clearing first would diff against an empty list.
        val callback = TranslateDiffCallback(this.items, translates)
        val result = DiffUtil.calculateDiff(callback)
        result.dispatchUpdatesTo(this)

        this.items.clear()
        this.items.addAll(translates)
    }

    class TranslateDiffCallback(
        private val oldList: List<Translate>,
        private val newList: List<Translate>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size
        override fun getNewListSize() = newList.size

        /**
         * Rows count as the same item when their ids match, so an edited record gets a change
         * event instead of a remove and insert.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].id == newList[newItemPosition].id

        /**
         * Relies on Translate equality, so a favorite toggle or text change rebinds the row.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition] == newList[newItemPosition]
    }
}
