/*
 * Callable that cancels the voice recipient play button's animation and restores its static play
 * icon.
 */
package com.tools.app.v7ui.adapter

import app.binding.ChatItemBinding
import com.tools.app.R

internal class VoiceStopSpeak(private val binding: ChatItemBinding) : () -> Unit {
    override fun invoke() {
        binding.voiceLayout.recipientPlayButton.cancelAnimation()
        binding.voiceLayout.recipientPlayButton.setImageResource(R.drawable.img_text_play_v7)
    }
}
