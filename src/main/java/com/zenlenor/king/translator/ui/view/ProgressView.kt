/*
 * Draws a rounded bar, white by default, filled from the left in proportion to progress, with a
 * corner radius of 12 dp by default. Color, progress and radius can each be set, and every setter
 * redraws the view at once.
 */
package com.zenlenor.king.translator.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.tools.app.common.dpFloat

class ProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    private var progress = 0f
    private var radius = dpFloat(12f)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Clipping to width * progress shows only the left part of a full-width rounded rectangle.
        // For example, a width of 200 and a progress of 0.25 show the first 50 px, so progress
        // works as a fraction of the width.
        canvas.clipRect(0f, 0f, width * progress, height.toFloat())
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, paint)
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    fun setRadius(radius: Float) {
        this.radius = radius
        invalidate()
    }
}
