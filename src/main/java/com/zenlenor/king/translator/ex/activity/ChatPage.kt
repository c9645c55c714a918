/*
 * Hosts the chat translation screen: it attaches its layout, then looks up a ChatTranslateFragment
 * by the tag "Chat" and keeps null if no fragment is found or the fragment has another type.
 */
package com.zenlenor.king.translator.ex.activity

import android.os.Bundle
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.v7ui.activity.ChatTranslateFragment

class ChatPage : BaseActivity() {
    private var chatFragment: ChatTranslateFragment? = null

    override fun isTransparentStatusBar() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_v7)
        chatFragment = supportFragmentManager.findFragmentByTag("Chat") as? ChatTranslateFragment
    }
}
