/*
 * Callable that, when invoked, loads the speak_v7.json animation into the multi-text play button
 * and starts it.
 */
package com.tools.app.v7ui.adapter

import app.binding.ChatItemBinding

internal class MultiTextStartSpeak(private val binding: ChatItemBinding) : () -> Unit {
    override fun invoke() {
        binding.multiTextLayout.playButton.setAnimation("speak_v7.json")
        binding.multiTextLayout.playButton.playAnimation()
    }
}
