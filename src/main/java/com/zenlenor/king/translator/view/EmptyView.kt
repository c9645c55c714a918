/*
 * A ConstraintLayout that shows an empty state made of an icon, a tips text and a retry button.
 * XML attributes set the icon and text, and default ones are used when those attributes are
 * absent. Setters change the content later, and retry clicks are passed to a callback whose
 * presence also controls whether the button is visible.
 */
package com.zenlenor.king.translator.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout

import com.tools.app.base.R

import app.binding.EmptyLayoutBinding

class EmptyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Passing this as the parent attaches the inflated views at once, so init can already use
     * binding.
     */
    private val binding = EmptyLayoutBinding.inflate(LayoutInflater.from(context), this)
    private var retryListener: (() -> Unit)? = null

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.EmptyView, defStyleAttr, 0)
        // An id from the attribute wins over the default drawable, and the same holds for the text
        // below.
        binding.icon.setImageResource(array.getResourceId(R.styleable.EmptyView_empty_icon, R.drawable.empty))
        binding.tips.setText(array.getResourceId(R.styleable.EmptyView_empty_text, R.string.empty_no_data_tips))
        array.recycle()
        // The listener stays null until setOnRetryListener is called, so early clicks do nothing.
        binding.retryButton.setOnClickListener { onRetryClick(it) }
    }

    private fun onRetryClick(view: View) {
        retryListener?.invoke()
    }

    fun setTips(tips: String) {
        binding.tips.text = tips
    }

    fun setTipsColor(@ColorInt color:Int){
        binding.tips.setTextColor(color)
    }

    fun setButtonText(text: String) {
        binding.retryButton.text = text
    }

    fun setOnRetryListener(listener: (() -> Unit)?) {
        // With a null listener the button is hidden instead of staying visible with no effect.
        binding.retryButton.visibility = if (listener == null) View.GONE else View.VISIBLE
        retryListener = listener
    }

    fun setIcon(resId: Int) {
        binding.icon.setImageResource(resId)
    }
}
