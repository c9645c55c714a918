/*
 * Callable that, when invoked, loads the speak_v7.json animation into the single-text play button
 * and starts it.
 */
package com.tools.app.v7ui.adapter

import app.binding.ChatItemBinding

internal class SingleTextStartSpeak(private val binding: ChatItemBinding) : () -> Unit {
    override fun invoke() {
        binding.singleTextLayout.playButton.setAnimation("speak_v7.json")
        binding.singleTextLayout.playButton.playAnimation()
    }
}
