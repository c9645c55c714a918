/*
 * Callable that cancels the multi-text play button's animation and restores its static play icon.
 */
package com.tools.app.v7ui.adapter

import app.binding.ChatItemBinding
import com.tools.app.R

internal class MultiTextStopSpeak(private val binding: ChatItemBinding) : () -> Unit {
    override fun invoke() {
        binding.multiTextLayout.playButton.cancelAnimation()
        binding.multiTextLayout.playButton.setImageResource(R.drawable.img_text_play_v7)
    }
}
