/*
 * A dimmed overlay that records speech through the shared AudioRecorder and hears back through
 * VoiceSpeechListener. start links the listener to this view and begins recording. The recorder's
 * onStart shows the overlay, each tick redraws the elapsed seconds, and volume changes set its
 * opacity. A tap stops the recording, and only a finished recording with a path reaches the
 * callback; cancel and error just hide the panel.
 */
package com.tools.app.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.tools.app.audio.AudioRecorder

/**
 * The home's voice panel: shown over the home while the microphone records; a tap ends the
 * recording and the recorded file goes to the callback, back cancels it.
 */
class SpeechView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val label = TextView(context).apply { setTextColor(Color.WHITE); gravity = Gravity.CENTER }
    private var callback: ((String) -> Unit)? = null
    /**
     * Kept so that each tick can redraw the language pair above the time.
     */
    private var langs = ""

    init {
        setBackgroundColor(0xCC000000.toInt())
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        isVisible = false
        setOnClickListener { AudioRecorder.instance.stopRecording() }
    }

    /**
     * Must be set before a recording finishes; with no callback the recorded path is dropped.
     */
    fun setCallback(callback: (String) -> Unit) {
        this.callback = callback
    }

    fun start(from: String, to: String, listener: VoiceSpeechListener) {
        langs = "$from → $to"
        label.text = langs
        // The listener must get this view before the recorder can fire, since every event reads
        // its lateinit view.
        listener.view = this
        AudioRecorder.instance.setListener(listener)
        AudioRecorder.instance.startRecording()
    }

    fun show() {
        isVisible = true
    }

    /**
     * Returns true only when the panel was open and has now been closed, so the caller knows back
     * was handled.
     */
    fun handleBackPressed(): Boolean {
        if (!isVisible) return false
        AudioRecorder.instance.pauseRecording()
        isVisible = false
        return true
    }

    internal fun showTime(duration: Long) {
        // duration is in milliseconds and divided as a whole number: 12500 shows as 12" under the
        // pair.
        label.text = "$langs\n${duration / 1000}\""
    }

    internal fun finish(path: String?) {
        isVisible = false
        path?.let { callback?.invoke(it) }
    }
}

/** Passes what the recorder does to the speech view it was started from. */
class VoiceSpeechListener : AudioRecorder.RecordListener {
    /**
     * Set by SpeechView.start; an event that arrives before that throws, because the property is
     * lateinit.
     */
    lateinit var view: SpeechView

    override fun onStart() = view.show()
    /**
     * Opacity is 0.7 plus the volume, capped at 1: a volume of 0.2 gives 0.9, and anything from
     * 0.3 up gives full opacity.
     */
    override fun onVolumeChanged(volume: Double) = view.setAlpha((0.7 + volume).coerceAtMost(1.0).toFloat())
    override fun onCancel() = view.finish(null)
    override fun onRecordFinished(duration: Long, path: String) = view.finish(path)
    override fun onRecordError() = view.finish(null)
    override fun onTick(duration: Long) = view.showTime(duration)
}
