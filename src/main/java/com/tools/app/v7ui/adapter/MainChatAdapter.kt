package com.tools.app.v7ui.adapter

import app.binding.ChatItemBinding
import com.tools.app.R
import com.tools.app.audio.AudioPlayer

internal class MainChatAdapter {


    /**
     * Restores the voice row's play icon when playback reports it has stopped.
     */
    class VoicePlayCallback(private val binding: ChatItemBinding) : AudioPlayer.PlayStateListener {
        override fun onPlayStopped() {
            binding.voiceBlock.playIcon.setImageResource(R.drawable.ic_voice_play_v7)
        }
    }


}
