/*
 * Shows a bottom-sheet dialog that controls the shared AudioRecorder.instance and shows its
 * progress. The mic button starts or pauses recording, but only inside a logged-in BaseActivity. A
 * listener registered on the recorder swaps the button's text and colors, feeds volume into the
 * wave view and counts down from 60 seconds. When a recording finishes, the dialog dismisses
 * itself and passes the file path to voiceCallback. Close, confirm and the back key all go through
 * cancel, whose listener stops the wave animation and any recording still running. Because the
 * recorder is a singleton, its listener refers back to this dialog's views.
 */
package com.tools.app.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.binding.DialogVoiceBinding
import com.tools.app.AppContext
import com.tools.app.R
import com.tools.app.audio.AudioRecorder
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseDialog
import com.tools.app.common.ToastUtils
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.getSkinStyle
import com.tools.app.common.getStyleV4
import com.tools.app.common.getStyleV6
import com.tools.app.common.getStyleV8
import com.tools.app.ui.ChatTranslateFragment

@SuppressLint("ClickableViewAccessibility")
class VoiceInputDialog(private val context: Context, fromLang: String, private val voiceCallback: (String) -> Unit) : BaseDialog(context) {

    private val binding = DialogVoiceBinding.inflate(LayoutInflater.from(context))
    private var isRecording = false

    init {
        setContentView(binding.root)

        binding.closeButton.setOnClickListener { onCloseClick(it) }
        binding.confirmButton.setOnClickListener { onConfirmClick(it) }
        // The first timer text uses 60, the same limit that onTick counts down from.
        binding.timerText.text = context.getString(R.string.speak_lang_time, cleanLanguageName(fromLang), 60L)
        binding.micButton.setOnClickListener { onMicClick(it) }

        // Three skin styles get wave style 1; every other skin gets 0.
        val style = if (getSkinStyle() == getStyleV4() || getSkinStyle() == getStyleV8() || getSkinStyle() == getStyleV6()) 1 else 0
        binding.waveView.setStyle(style)

        AudioRecorder.instance.setListener(object : AudioRecorder.RecordListener {
            override fun onStart() {
                isRecording = true
                binding.resultText.setText(R.string.voice_status_listening)
                binding.micButton.setText(R.string.click_to_stop)
                binding.micButton.setBackgroundColor(ContextCompat.getColor(context, R.color.voice_stop))
                binding.micButton.setTextColor(ContextCompat.getColor(context, R.color.voice_stop_text))
            }

            override fun onVolumeChanged(volume: Double) {
                // Volume is scaled by 5 before reaching the wave, so a volume of 0.4 gives a peak
                // of 2.0.
                binding.waveView.setPeak((volume * 5).toFloat())
            }

            override fun onCancel() {
                isRecording = false
                binding.resultText.text = ""
                binding.micButton.setText(R.string.click_to_speak)
                binding.micButton.setBackgroundColor(ContextCompat.getColor(context, R.color.voice_idle))
                binding.micButton.setTextColor(ContextCompat.getColor(context, R.color.voice_idle_text))
            }

            override fun onRecordFinished(duration: Long, resultPath: String) {
                isRecording = false
                binding.resultText.text = ""
                binding.waveView.setPeak(0f)
                // This uses dismiss rather than cancel, so the cancel listener does not run and
                // does not stop the recorder a second time.
                dismiss()
                voiceCallback(resultPath)
            }

            override fun onRecordError() {
                isRecording = false
                ToastUtils.showToast(R.string.audio_record_fail)
                binding.resultText.text = ""
                binding.micButton.setText(R.string.click_to_speak)
                binding.micButton.setBackgroundColor(ContextCompat.getColor(context, R.color.voice_idle))
                binding.micButton.setTextColor(ContextCompat.getColor(context, R.color.voice_idle_text))
            }

            override fun onTick(duration: Long) {
                // The remaining seconds come from integer division: after 12500 ms, (60000 -
                // 12500) / 1000 gives 47.
                binding.timerText.text = context.getString(R.string.speak_lang_time, cleanLanguageName(fromLang), (60 * 1000L - duration) / 1000)
            }
        })

        // The wave animation starts when the dialog is shown and stops only on the cancel path.
        setOnShowListener { onShow(it) }
        setOnCancelListener { onCancelled(it) }

        window?.let {
            it.navigationBarColor = Color.TRANSPARENT
            it.setBackgroundDrawable(ColorDrawable())
            it.setWindowAnimations(R.style.BottomInAndOutStyle)
            val attributes = it.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.gravity = Gravity.BOTTOM
            it.attributes = attributes
        }
    }

    private fun onShow(dialog: DialogInterface) {
        binding.waveView.startAnimation()
    }

    private fun onCancelled(dialog: DialogInterface) {
        binding.waveView.stopAnimation()
        // The recorder is stopped only if it still reports recording when the dialog is cancelled.
        if (AudioRecorder.instance.isRecording) {
            AudioRecorder.instance.stopRecording()
        }
    }

    private fun onCloseClick(view: View) {
        // This stops the recorder without checking it first, then cancel runs onCancelled, which
        // checks again.
        AudioRecorder.instance.stopRecording()
        cancel()
    }

    private fun onConfirmClick(view: View) {
        AudioRecorder.instance.stopRecording()
        cancel()
        // Confirm reports an empty string, unlike onRecordFinished, which reports the recorded
        // file's path.
        voiceCallback("")
    }

    /**
     * This returns the dialog itself so it can be chained. For the right direction, it looks up
     * the drawables by name at run time and swaps them in only when one exists, since an id of 0
     * means it was not found. Any exception leaves the default look in place. findViewById works
     * here because init has already set the content view.
     */
    fun setDirection(direction: Int): VoiceInputDialog {
        if (direction == ChatTranslateFragment.Direction.right()) {
            try {
                val resId = AppContext.instance.resources.getIdentifier(
                    "voice_dialog_right",
                    "drawable",
                    AppContext.instance.packageName
                )
                if (resId > 0) {
                    val background = findViewById<ImageView>(R.id.bg)
                    background?.setImageResource(resId)
                }
                val waveResId = AppContext.instance.resources.getIdentifier(
                    "voice_wave_right",
                    "drawable",
                    AppContext.instance.packageName
                )
                if (waveResId > 0) {
                    val waveLayer = findViewById<View>(R.id.wave_layer)
                    waveLayer?.setBackgroundResource(waveResId)
                }
            } catch (_: Exception) {
            }
        }
        return this
    }

    private fun onMicClick(view: View) {
        val activity = context
        // Taps do nothing unless the dialog's context is a logged-in BaseActivity.
        if (activity is BaseActivity && activity.isLoggedIn()) {
            if (AudioRecorder.instance.isRecording) {
                // A running recording is paused, not stopped, when the mic is tapped again.
                AudioRecorder.instance.pauseRecording()
            } else {
                AudioRecorder.instance.startRecording()
            }
        }
    }
}
