/*
 * Drives the shared AudioRecorder instance. startRecording installs this dialog's listener and
 * starts recording; stopRecording and release stop it. The cancelled flag decides whether a
 * finished recording reaches the callback: startRecording and updateHint clear it, while
 * cancelRecording and release set it. Listener events drive the wave animation and the mic
 * button's label.
 */
package com.tools.app.v7ui.dialog

import android.content.Context
import android.view.LayoutInflater
import app.binding.DialogTalkBinding
import com.tools.app.R
import com.tools.app.audio.AudioRecorder
import com.tools.app.base.BaseDialog
import com.tools.app.common.ToastUtils

/**
 * Recording sheet of the V7 conversation: held from the fragment's mic (start/stop/cancel), or
 * tapped on its own mic button. A finished recording goes to the callback as (duration, path).
 */
class TalkDialog(context: Context, private val callback: (Long, String) -> Unit) : BaseDialog(context) {

    private val binding = DialogTalkBinding.inflate(LayoutInflater.from(context))
    /**
     * Read only when the recorder reports a finished recording, so its value at that moment
     * decides whether the callback runs.
     */
    private var cancelled = false

    init {
        setContentView(binding.root)
        setupRootLayout(binding.root)
        binding.micButton.setOnClickListener {
            // The button toggles: while recording it stops and closes the sheet, otherwise it
            // starts a new recording.
            if (AudioRecorder.instance.isRecording) {
                stopRecording()
                dismiss()
            } else {
                startRecording()
            }
        }
        // The wave stops on any dismissal, including after an error or release.
        setOnDismissListener { binding.waveView.stopAnimation() }
    }

    /** Mode 3 (the other side) draws the wave in its second style. */
    fun setMode(mode: Int) {
        // Every mode other than 3 uses the first style.
        binding.waveView.setStyle(if (mode == 3) 1 else 0)
    }

    fun setIconRotation(rotation: Float) {
        binding.icon.rotation = rotation
    }

    /** Back inside the slide limit: the recording will be sent again. */
    fun updateHint(mode: Int) {
        cancelled = false
        setMode(mode)
        binding.hintText.setText(R.string.talk_release_hint)
    }

    /** Past the slide limit: the recording is dropped when it stops. */
    fun cancelRecording() {
        cancelled = true
        binding.hintText.setText(R.string.talk_cancel_hint)
    }

    fun startRecording() {
        cancelled = false
        binding.hintText.setText(R.string.talk_release_hint)
        // Replaces any listener the recorder had, so the last dialog to start recording receives
        // the events.
        AudioRecorder.instance.setListener(object : AudioRecorder.RecordListener {
            override fun onStart() {
                binding.waveView.startAnimation()
                binding.micButton.setText(R.string.talk_tap_stop)
            }

            override fun onVolumeChanged(volume: Double) {
                // Volume is scaled by five for the wave; for example, 0.2 becomes a peak of 1.0.
                binding.waveView.setPeak((volume * 5).toFloat())
            }

            override fun onCancel() {
                binding.micButton.setText(R.string.talk_tap_speak)
            }

            override fun onRecordFinished(duration: Long, path: String) {
                binding.micButton.setText(R.string.talk_tap_speak)
                // A cancelled recording still resets the label but is not handed on.
                if (!cancelled) callback(duration, path)
            }

            override fun onRecordError() {
                ToastUtils.showToast(R.string.audio_record_fail)
                dismiss()
            }

            override fun onTick(duration: Long) {}
        })
        AudioRecorder.instance.startRecording()
    }

    fun stopRecording() {
        AudioRecorder.instance.stopRecording()
    }

    fun release() {
        // Set before stopping, so a finished recording reported by this stop is not sent.
        cancelled = true
        if (AudioRecorder.instance.isRecording) AudioRecorder.instance.stopRecording()
        dismiss()
    }
}
