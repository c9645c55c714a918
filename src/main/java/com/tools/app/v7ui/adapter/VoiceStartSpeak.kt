/*
 * Callable that loads the speak_v7.json animation into the voice recipient play button and starts
 * it.
 */
package com.tools.app.v7ui.adapter

import app.binding.ChatItemBinding

internal class VoiceStartSpeak(private val binding: ChatItemBinding) : () -> Unit {
    override fun invoke() {
        binding.voiceLayout.recipientPlayButton.setAnimation("speak_v7.json")
        binding.voiceLayout.recipientPlayButton.playAnimation()
    }
}
