/*
 * Callable that cancels the single-text play button's animation and restores its static play icon.
 */
package com.tools.app.v7ui.adapter

import app.binding.ChatItemBinding
import com.tools.app.R

internal class SingleTextStopSpeak(private val binding: ChatItemBinding) : () -> Unit {
    override fun invoke() {
        binding.singleTextLayout.playButton.cancelAnimation()
        binding.singleTextLayout.playButton.setImageResource(R.drawable.img_text_play_v7)
    }
}
