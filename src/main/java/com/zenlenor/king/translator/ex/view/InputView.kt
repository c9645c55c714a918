/*
 * Runs the chat page's bottom input bar: a text field with send, a voice mode that swaps the field
 * for a press-and-hold recording area, an expandable panel of shortcut buttons, and an
 * offline-mode toggle. User actions go to one ChatInputListener, given at construction or replaced
 * later, and most shortcut actions then collapse the panel. Two flags drive the layout: expanded,
 * applied by updateExpandState, and voiceMode, applied by updateInputMode. Recording uses one
 * TalkDialog built in init, whose finished clips reach the listener only inside requireVipAccess.
 */
package com.zenlenor.king.translator.ex.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Vibrator
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.ViewInputBinding
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.Data
import com.tools.app.common.getDurationLimit
import com.tools.app.common.requireVipAccess
import com.tools.app.common.setOnClickListeners
import com.tools.app.utils.TabTracker
import com.tools.app.v7ui.dialog.TalkDialog
import listener.ChatInputListener
import kotlin.math.abs

@SuppressLint("ClickableViewAccessibility")
class InputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, listener: ChatInputListener? = null
) : ConstraintLayout(context, attrs) {
    /**
     * Inflates view_input with this view as parent, so every view reached through binding lives
     * inside this layout.
     */
    private val binding = ViewInputBinding.bind(inflate(context, R.layout.view_input, this))
    /**
     * Nullable, so each callback uses ?. and is skipped while no listener is set.
     */
    private var inputListener: ChatInputListener? = listener
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    private var voiceMode = false
    private var expanded = false
    private var talkDialog: TalkDialog? = null
    /**
     * Finger Y at ACTION_DOWN; ACTION_MOVE measures vertical distance from it, and ACTION_UP
     * resets it to 0.
     */
    private var downY = 0f
    /**
     * Last value passed to updateOfflineMode; while true, offline taps are ignored and refresh
     * keeps the downloading label.
     */
    private var isDownloading = false

    init {
        // Runs with the default false, so the bar starts with the offline-mode label and VIP
        // styling.
        updateOfflineMode(isDownloading)
        binding.expandToggle.setOnClickListener { _: View? ->
            binding.inputEdit.clearFocus()
            toggle()
        }
        binding.sendButton.setOnClickListener { _: View? -> sendText() }
        binding.voiceButton.setOnClickListener { _: View? -> toggleVoiceMode() }
        binding.cameraButton.setOnClickListener { _: View? ->
            inputListener?.onCameraClick()
            collapse()
        }
        binding.albumButton.setOnClickListener { _: View? ->
            inputListener?.onPhotoClick()
            collapse()
        }
        binding.fileButton.setOnClickListener { _: View? ->
            inputListener?.onDocTranslateClick()
            collapse()
        }
        binding.phraseButton.setOnClickListener { _: View? ->
            inputListener?.onPhraseClick()
            collapse()
        }
        binding.historyButton.setOnClickListener { _: View? ->
            inputListener?.onHistoryClick()
            collapse()
        }
        binding.inputEdit.onFocusChangeListener =
            OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    inputListener?.onInputLayoutChanged()
                    collapse()
                }
            }
        setOnClickListeners(binding.chatButton, binding.chatLabel) {
            inputListener?.onChatClick()
            collapse()
        }
        setOnClickListeners(binding.realtimeButton, binding.realtimeLabel) {
            inputListener?.onRealtimeClick()
            collapse()
        }
        setOnClickListeners(binding.offlineButton, binding.offlineBackground) {
            // A tap during a download is dropped before the listener hears it.
            if (isDownloading) return@setOnClickListeners
            // Reapplies labels and VIP styling with the current flag before the listener is told.
            updateOfflineMode(isDownloading)
            inputListener?.onOfflineToggle()
        }
        talkDialog = TalkDialog(context) { duration: Long, path: String ->
            requireVipAccess(context, "chat") {
                inputListener?.onVoiceSent(duration, path)
            }
        }
        // Press and hold to record; sliding vertically past the threshold shows the cancel hint.
        binding.voiceArea.setOnTouchListener { _: View?, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Any press on the voice area closes the shortcut panel, even when recording
                    // does not start.
                    expanded = false
                    updateExpandState()
                    // Recording starts only when the context is a BaseActivity reporting record
                    // permission; otherwise the press is consumed without a dialog.
                    if (context is BaseActivity) {
                        if (context.hasRecordPermission()) {
                            downY = event.y
                            vibrator.vibrate(100)
                            talkDialog?.show()
                            talkDialog?.startRecording()
                        }
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    val distance: Float = abs(downY - event.y)
                    // Vertical pixel distance is checked against getDurationLimit(): pressing at
                    // y=500 and moving to y=380 gives 120, which cancels when the limit is below
                    // 120.
                    if (distance > getDurationLimit()) {
                        talkDialog?.cancelRecording()
                    } else {
                        // Inside the limit, each move resets the hint with updateHint(0).
                        talkDialog?.updateHint(0)
                    }
                }

                MotionEvent.ACTION_UP -> {
                    // Lifting the finger stops recording, hides the dialog and clears downY for
                    // the next press.
                    talkDialog?.stopRecording()
                    talkDialog?.dismiss()
                    downY = 0f
                }

                // Same as ACTION_UP except downY keeps its value until the next recording's
                // ACTION_DOWN sets it.
                MotionEvent.ACTION_CANCEL -> {
                    talkDialog?.stopRecording()
                    talkDialog?.dismiss()
                }
            }
            // Returning true claims the gesture, so later MOVE, UP and CANCEL events reach this
            // listener.
            true
        }
    }

    private fun toggle() {
        if (expanded) collapse() else expand()
    }

    /**
     * Collapses the panel first, then flips voiceMode and applies it.
     */
    private fun toggleVoiceMode() {
        collapse()
        voiceMode = !voiceMode
        updateInputMode()
    }

    /**
     * Lets the host return to text input; does nothing in text mode.
     */
    fun exitVoiceMode() {
        if (voiceMode) {
            toggleVoiceMode()
        }
    }

    fun dismissDialog() {
        // Releases the dialog built in init but keeps the reference, so later presses still call
        // into it.
        talkDialog?.release()
    }

    /**
     * Shows exactly one of the two panels, swaps the toggle icon, and notifies the listener on
     * every call, even if the state did not change.
     */
    private fun updateExpandState() {
        binding.expandPanel.visibility = if (expanded) VISIBLE else GONE
        binding.collapsePanel.visibility = if (expanded) GONE else VISIBLE
        binding.expandToggle.setImageResource(if (expanded) R.drawable.ic_expand else R.drawable.ic_home_add)
        inputListener?.onInputViewStateChanged(expanded)
        if (expanded) {
            TabTracker.hideKeyboard(this)
        }
    }

    /**
     * Text mode focuses the field, which fires the focus listener and so also collapses the panel.
     */
    private fun updateInputMode() {
        if (voiceMode) {
            binding.voiceButton.setImageResource(R.drawable.ic_input_keyboard)
            binding.inputEdit.visibility = GONE
            binding.voiceArea.visibility = VISIBLE
            TabTracker.hideKeyboard(this)
        } else {
            binding.voiceButton.setImageResource(R.drawable.ic_input_voice)
            binding.inputEdit.visibility = VISIBLE
            binding.voiceArea.visibility = GONE
            binding.inputEdit.requestFocus()
            TabTracker.showKeyboard(binding.inputEdit)
        }
    }

    private fun sendText() {
        // Blank input becomes null: "  hi " sends "hi", while "   " sends nothing and leaves the
        // field untouched.
        val text: String? = binding.inputEdit.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
        if (text != null) {
            inputListener?.onTextSent(text)
            binding.inputEdit.setText("")
        }
    }

    /**
     * During a download only the two labels change; icons, colors and background keep whatever the
     * last non-downloading call set.
     */
    fun updateOfflineMode(isDownloading: Boolean) {
        this.isDownloading = isDownloading
        if (isDownloading) {
            binding.statusText.setText(R.string.downloading_tip)
            binding.offlineText.setText(R.string.downloading_tip)
        } else {
            binding.statusText.setText(R.string.offline_mode)
            binding.offlineText.setText(R.string.offline_mode)
            // VIP status is read from preferences on each call, not cached.
            val isVip: Boolean = Data.isPrefVip()
            binding.proIcon.visibility = if (isVip) GONE else VISIBLE
            binding.vipIcon.visibility = if (isVip) VISIBLE else GONE
            binding.offlineText.setTextColor(
                if (isVip) {
                    Color.parseColor("#1174FF")
                } else {
                    Color.parseColor("#999999")
                }
            )
            binding.offlineBackground.setBackgroundResource(
                if (isVip) R.drawable.bg_blue_corner_20 else R.drawable.bg_grey_corner_20
            )
            binding.offlineIcon.setImageResource(
                if (isVip) R.drawable.ic_menu_offline_open else R.drawable.ic_menu_offline
            )
            binding.statusText.setTextColor(
                if (isVip) Color.parseColor("#1174FF") else Color.parseColor("#57576B")
            )
        }
    }

    /**
     * Reapplies the offline labels and the VIP styling, which may have changed while the page was
     * away.
     */
    fun refresh() {
        updateOfflineMode(isDownloading)
    }

    /**
     * Public so the host can close the panel; also used after every shortcut action.
     */
    fun collapse() {
        expanded = false
        updateExpandState()
    }

    fun expand() {
        expanded = true
        updateExpandState()
    }

    /**
     * Replaces the field text without sending it.
     */
    fun setContent(content: String) {
        binding.inputEdit.setText(content)
    }

    /**
     * Replaces any listener from the constructor; only one listener is kept.
     */
    fun setOnInputViewStateChangeListener(listener: ChatInputListener) {
        this.inputListener = listener
    }
}
