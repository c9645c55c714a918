/*
 * Hosts the chat translation screen from its layout and looks up the fragment tagged "Chat",
 * keeping null if no fragment with that tag or type exists.
 */
package com.zenlenor.king.translator.ui

import android.os.Bundle
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.ui.ChatTranslateFragment

class ChatPage : BaseActivity() {
    override fun isSwipeBackEnabled(): Boolean = true

    private var chatFragment: ChatTranslateFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        chatFragment = supportFragmentManager.findFragmentByTag("Chat") as? ChatTranslateFragment
    }
}
