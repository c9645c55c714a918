/*
 * Keeps the translate screen's buttons in step with the input field. On each text change it shows
 * the clear and translate buttons when there is text, and shows only the mic button when the field
 * is empty.
 */
package com.zenlenor.king.translator.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.binding.ActivityTranslateBinding

class InputWatcher(private val binding: ActivityTranslateBinding) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // This reads the field itself, untrimmed, so text made only of spaces still counts as
        // non-empty and shows the translate button.
        val text = binding.input.text.toString()
        val isEmpty = text.isEmpty()
        binding.clear.visibility = if (isEmpty.not()) View.VISIBLE else View.GONE
        binding.mic.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.startTranslate.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

}
