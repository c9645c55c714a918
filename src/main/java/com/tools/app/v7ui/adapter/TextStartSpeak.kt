/*
 * Callable that loads the speak_v7.json animation into the text layout's play button and starts
 * it.
 */
package com.tools.app.v7ui.adapter

import app.binding.ChatItemBinding

internal class TextStartSpeak(private val binding: ChatItemBinding) : () -> Unit {
    override fun invoke() {
        binding.textLayout.playButton.setAnimation("speak_v7.json")
        binding.textLayout.playButton.playAnimation()
    }
}
