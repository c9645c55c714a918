/*
 * Displays translated chat entries in a RecyclerView. Each entry gets a right- or left-aligned
 * bubble based on its direction and shows its time, source text, target text and an optional speak
 * button. The adapter owns a LinkedList of Chat records that callers fill through appendItems,
 * prependItems or replaceItems. Each holder's click handlers read and change that same list by
 * bindingAdapterPosition. Deletes remove the record through the DAO, then from the list, then send
 * the matching notify call, so the list and the visible rows stay in step.
 */
package com.tools.app.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding.PopupMenuBinding
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel
import com.tools.app.R
import com.tools.app.common.copyToClipboard
import com.tools.app.common.dpToPx
import com.tools.app.common.isFastClick
import com.tools.app.common.isSpeakable
import com.tools.app.common.speak
import com.tools.app.db.AppDatabase
import com.tools.app.db.Chat
import com.tools.app.ui.ChatTranslateFragment
import com.tools.app.utils.DateUtils
import java.text.SimpleDateFormat
import java.util.LinkedList
import java.util.Locale

class ChatAdapter(private val context: Context) :
    RecyclerView.Adapter<ChatAdapter.ChatHolder>() {
    /**
     * formatTime chooses between the two patterns: "MM-dd HH:mm" for other days and plain "HH:mm"
     * for today.
     */
    private val dateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    private fun formatTime(time: Long): String {
        val target = if (DateUtils.isSameDay(time, System.currentTimeMillis())) {
            timeFormat
        } else {
            dateFormat
        }
        return target.format(time)
    }

    /**
     * The private setter keeps the list reference fixed, but its contents are still changed by the
     * methods below and by the holder's click handlers.
     */
    var items = LinkedList<Chat>()
        private set

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val chat = items[position]
        // A direction of 1 maps to the right bubble, and every other value maps to the left one;
        // onCreateViewHolder compares against the same right() value to choose the layout.
        return if (chat.direction == 1) ChatTranslateFragment.Direction.right()
        else ChatTranslateFragment.Direction.left()
    }

    fun appendItems(list: List<Chat>) {
        val size = items.size
        items.addAll(list)
        // New rows start at the old size, so adding 3 entries to 5 notifies an insert at position
        // 5 with count 3.
        notifyItemRangeInserted(size, list.size)
    }

    fun prependItems(list: List<Chat>) {
        // Calling addFirst once per entry reverses the batch, so [a, b, c] ends up at the front as
        // c, b, a. Every existing position shifts, which is why a full refresh follows.
        list.forEach {
            items.addFirst(it)
        }
        notifyDataSetChanged()
    }

    fun replaceItems(list: List<Chat>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatHolder {
        val layout = if (viewType == ChatTranslateFragment.Direction.right()) {
            R.layout.item_chat_right
        } else {
            R.layout.item_chat_left
        }
        return ChatHolder(
            LayoutInflater.from(context)
                .inflate(layout, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ChatHolder, position: Int) {
        val item = items[position]
        holder.timeView.text = formatTime(item.createTime)
        holder.sourceView.text = item.source
        holder.targetView.text = item.target
        // The speak button is removed from layout entirely when the entry is not speakable.
        holder.speakView.visibility = if (item.isSpeakable()) View.VISIBLE else View.GONE
    }

    inner class ChatHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeView = itemView.findViewById<TextView>(R.id.time)
        val sourceView = itemView.findViewById<TextView>(R.id.source)
        val targetView = itemView.findViewById<TextView>(R.id.target)
        /**
         * These views are looked up as nullable so a layout without these ids still binds; their
         * listeners are then skipped by the safe calls below.
         */
        private val deleteView: View? = itemView.findViewById(R.id.delete)
        private val copyView: View? = itemView.findViewById(R.id.copy_dst)
        val speakView: ImageView = itemView.findViewById(R.id.speak)

        init {
            deleteView?.setOnClickListener {
                // bindingAdapterPosition is negative while a row is being removed or is not yet
                // bound, so every handler checks it before indexing items.
                val pos = bindingAdapterPosition
                if (pos >= 0) {
                    // items[pos] is read for the DAO delete before removeAt, so the same record
                    // leaves both the database and the list.
                    AppDatabase.getInstance().voiceTranslationDao().delete(items[pos])
                    items.removeAt(pos)
                    notifyItemRemoved(pos)
                }
            }
            copyView?.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos >= 0) {
                    copyToClipboard(items[pos].target)
                }
            }
            speakView.setOnClickListener onClick@{
                val pos = bindingAdapterPosition
                // Taps are ignored without a valid position, and also when isFastClick(2000)
                // reports a repeat tap.
                if (pos < 0 || it.isFastClick(2000)) {
                    return@onClick
                }
                if (speakView is LottieAnimationView) {
                    val item = items[pos]
                    // The first callback loads and plays the speak animation; the second cancels
                    // it and restores the static speak icon.
                    item.speak({
                        speakView.setImageAssetsFolder("speak/images")
                        speakView.setAnimation("speak/data.json")
                        speakView.playAnimation()
                    }, {
                        speakView.cancelAnimation()
                        speakView.setImageResource(R.drawable.speak)
                    })
                } else {
                    items[pos].speak()
                }
            }
            val views = arrayOf(itemView, targetView)
            // Both the whole row and the target text open the menu; returning true consumes the
            // long press.
            views.forEach { it.setOnLongClickListener setLongClickListener@{
                val pos = bindingAdapterPosition
                if (pos < 0) {
                    return@setLongClickListener true
                }
                val item = items[pos]
                // This starts as null because the menu's click handlers capture it before the
                // window is created further down; each handler dismisses the window before acting.
                var popupWindow: PopupWindow? = null
                val binding = PopupMenuBinding.inflate(LayoutInflater.from(it.context))
                binding.copySource.setOnClickListener {
                    popupWindow?.dismiss()
                    copyToClipboard(item.source)
                }
                binding.copyTarget.setOnClickListener {
                    popupWindow?.dismiss()
                    copyToClipboard(item.target)
                }
                binding.delete.setOnClickListener {
                    popupWindow?.dismiss()
                    AppDatabase.getInstance().voiceTranslationDao().delete(item)
                    // The row is removed at the position captured when the menu was opened.
                    items.removeAt(pos)
                    notifyItemRemoved(pos)
                }
                binding.clearAll.setOnClickListener {
                    popupWindow?.dismiss()
                    // Clear all empties both the DAO table and the list, then refreshes every row.
                    AppDatabase.getInstance().voiceTranslationDao().clear()
                    items.clear()
                    notifyDataSetChanged()
                }
                // This builds the menu background: a white, filled shape with 10dp rounded corners
                // and a 3dp elevation shadow that the drawable always draws itself.
                val cornerTreatment = RoundedCornerTreatment()
                val shapeAppearance = ShapeAppearanceModel.builder()
                    .setAllCorners(cornerTreatment)
                    .setAllCornerSizes(dpToPx(10f))
                    .build()
                val materialShapeDrawable = MaterialShapeDrawable(shapeAppearance)
                materialShapeDrawable.setTint(Color.WHITE)
                materialShapeDrawable.setPaintStyle(Paint.Style.FILL)
                materialShapeDrawable.setShadowCompatibilityMode(
                    MaterialShapeDrawable.SHADOW_COMPAT_MODE_ALWAYS
                )
                materialShapeDrawable.initializeElevationOverlay(it.context)
                materialShapeDrawable.elevation = dpToPx(3f)
                binding.root.background = materialShapeDrawable
                // The padded wrapper does not clip its children, which leaves room for the shadow
                // drawn outside the menu's own bounds.
                val layout = FrameLayout(it.context).apply {
                    setPadding(dpToPx(5), dpToPx(10), dpToPx(5), dpToPx(10))
                    this.clipChildren = false
                    this.clipToPadding = false
                    this.addView(binding.root)
                }
                popupWindow = PopupWindow(layout,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true)
                // The menu drops down under the row's source text, whichever view received the
                // long press.
                popupWindow.showAsDropDown(sourceView, 0, 0)
                return@setLongClickListener true
            } }
        }
    }
}
