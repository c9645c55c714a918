/*
 * A ConstraintLayout header with a back icon, a title and a right-hand text. It is styled once
 * from XML attributes during construction and can be changed later through setters. Tapping the
 * back icon triggers back navigation only when the constructor context is an Activity.
 */
package com.zenlenor.king.translator.view

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.tools.app.base.R

import app.binding.TitleBarLayoutBinding

class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Property initializers run before init in declaration order, so binding exists when
     * applyAttributes runs.
     */
    private val binding =
        TitleBarLayoutBinding.inflate(LayoutInflater.from(getContext()), this)

    init {
        applyAttributes(context, attrs, defStyleAttr)
    }

    private fun applyAttributes(context: Context, attr: AttributeSet?, defStyleAttr: Int) {
        val typedArray: TypedArray = context.obtainStyledAttributes(attr, R.styleable.TitleBar, defStyleAttr, 0)
        // The background is transparent when the attribute is absent.
        val bgColor = typedArray.getColor(R.styleable.TitleBar_bg_color, Color.TRANSPARENT)
        setBackgroundColor(bgColor)
        val icon = typedArray.getResourceId(R.styleable.TitleBar_left_icon, 0)
        // Id 0 means no icon was given, so the layout's own icon is kept.
        if (icon > 0) {
            binding.backIcon.setImageResource(icon)
        }
        // getString returns null for a missing attribute, which leaves both texts empty.
        binding.title.text = typedArray.getString(R.styleable.TitleBar_title)
        binding.rightText.text = typedArray.getString(R.styleable.TitleBar_right_text)
        // Opaque colors are negative ints, so only 0 means "not set"
        var color = typedArray.getColor(R.styleable.TitleBar_right_text_color, 0)
        if (color != 0) {
            binding.rightText.setTextColor(color)
        }
        // Because 0 is the "not set" sentinel, a color attribute equal to 0 (fully transparent) is
        // ignored, and the layout's own color is kept.
        color = typedArray.getColor(R.styleable.TitleBar_title_text_color, 0)
        if (color != 0) {
            binding.title.setTextColor(color)
        }
        typedArray.recycle()
        // The constructor context is captured here, so the Activity check below uses it.
        binding.backIcon.setOnClickListener { onBackClick(context, it) }
    }

    private fun onBackClick(context: Context, view: View) {
        // A context that merely wraps an Activity fails this check, and the tap then does nothing.
        if (context is Activity) {
            context.onBackPressed()
        }
    }

    fun setTitle(title: CharSequence) {
        binding.title.text = title
    }

    fun setTitle(@StringRes res: Int) {
        binding.title.setText(res)
    }

    fun setTitleBackground(@ColorRes res: Int) {
        binding.title.setBackgroundResource(res)
    }

    fun setRightText(title: String) {
        binding.rightText.text = title
    }

    /**
     * Each call replaces the previous listener on the right text.
     */
    fun setRightTextClick(listener: OnClickListener) {
        binding.rightText.setOnClickListener(listener)
    }

    fun setBackVisible(visible: Boolean) {
        binding.backIcon.visibility = if (visible) VISIBLE else GONE
    }
}
