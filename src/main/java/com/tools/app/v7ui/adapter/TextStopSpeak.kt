/*
 * Callable that cancels the text layout play button's animation and restores its static play icon.
 */
package com.tools.app.v7ui.adapter

import app.binding.ChatItemBinding
import com.tools.app.R

internal class TextStopSpeak(private val binding: ChatItemBinding) : () -> Unit {
    override fun invoke() {
        binding.textLayout.playButton.cancelAnimation()
        binding.textLayout.playButton.setImageResource(R.drawable.img_text_play_v7)
    }
}
