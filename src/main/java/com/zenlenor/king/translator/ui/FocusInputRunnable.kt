/*
 * Gives the translate screen's input field focus and opens the soft keyboard, as a Runnable that
 * can be posted later.
 */
package com.zenlenor.king.translator.ui

import com.tools.app.utils.KeyboardUtils
import app.binding.ActivityTranslateBinding

class FocusInputRunnable(private val binding: ActivityTranslateBinding) : Runnable {
    override fun run() {
        binding.input.requestFocus()
        KeyboardUtils.showKeyboard(binding.input)
    }
}
