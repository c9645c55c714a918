/*
 * Draws a centered row of round-capped bars that either flicker at random heights or form three
 * peaked groups sized by a level value. setStyle sets the bar geometry and recomputes totalWidth,
 * which centers the row and sets the span of the shader from applyGradient or the lazy style-0
 * default. setPeak only chooses the mode and the heights. Redraws come from the loop that
 * startAnimation launches, which runs until stopAnimation or detach.
 */
package com.zenlenor.king.translator.ex.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.tools.app.common.dp
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SoundWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val paint = Paint().apply {
        isAntiAlias = true
        strokeWidth = 5f.dp
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val scope = MainScope()
    private var job: Job? = null
    /**
     * Span from the first bar to the last: count × (thickness + gap) − gap; the defaults give 33 ×
     * (5dp + 5dp) − 5dp = 325dp.
     */
    private var totalWidth: Float

    private var barCount = 33
    /**
     * Full heights of the left, middle and right groups; they stay zero until setPeak, so static
     * bars start as dots.
     */
    private var barHeights = FloatArray(3)
    private var barGap = 5f.dp
    private var animating = false

    init {
        totalWidth = barCount * (paint.strokeWidth + barGap) - barGap
    }

    private var style = 0
    /**
     * Every style keeps 33 bars. Style 1 makes thin white bars, 33 × (1.5dp + 2dp) − 2dp = 113.5dp
     * wide, and any other value restores 5dp bars and gaps.
     */
    fun setStyle(style: Int) {
        this.style = style
        when (style) {
            1 -> {
                barCount = 33
                barGap = 2f.dp
                paint.color = Color.WHITE
                paint.strokeWidth = 1.5f.dp
                totalWidth = barCount * (paint.strokeWidth + barGap) - barGap
            }
            2 -> {
                barCount = 33
                barGap = 5f.dp
                paint.strokeWidth = 5f.dp
                totalWidth = barCount * (paint.strokeWidth + barGap) - barGap
            }
            3 -> {
                barCount = 33
                barGap = 5f.dp
                paint.strokeWidth = 5f.dp
                totalWidth = barCount * (paint.strokeWidth + barGap) - barGap
            }
            else -> {
                barCount = 33
                barGap = 5f.dp
                paint.strokeWidth = 5f.dp
                totalWidth = barCount * (paint.strokeWidth + barGap) - barGap
            }
        }
        invalidate()
    }

    fun startAnimation() {
        animating = true
        // Cancelling first keeps only one redraw loop alive.
        job?.cancel()
        job = null
        job = scope.launch {
            while (isActive) {
                invalidate()
                // Repaints every 300 ms in random mode and every 100 ms for peaks.
                delay(if (animating) 300 else 100)
            }
        }
    }

    fun stopAnimation() {
        job?.cancel()
        job = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (style == 0 && paint.shader == null) {
            paint.shader = LinearGradient(
                0f, 0f,
                totalWidth, 0f,
                intArrayOf(
                    Color.parseColor("#4687f7"),
                    Color.parseColor("#67abf8"),
                    Color.parseColor("#91d5fb"),
                    Color.parseColor("#4c8ef7")
                ),
                floatArrayOf(0.0f, 0.25f, 0.5f, 0.75f),
                Shader.TileMode.CLAMP
            )
        }
        // Centers the row horizontally and puts y = 0 at mid-height, so each bar runs from −h/2 to
        // h/2.
        canvas.translate((width - totalWidth) / 2, height / 2f)
        var startX = paint.strokeWidth
        if (animating) {
            for (i in 0..<barCount) {
                // The cap is an integer: a third of the view height in pixels, at most 40, so
                // heights fall between 0 and that cap.
                val barHeight = (Random.nextFloat() * (height / 3).coerceAtMost(40))
                canvas.drawLine(startX, -barHeight / 2, startX, barHeight / 2, paint)
                startX += paint.strokeWidth + barGap
            }
        } else {
            // Three groups of bars, each rising to its peak height in the middle and falling off again
            for (j in barHeights.indices) {
                val barFullHeight = barHeights[j]
                for (i in 0..<(barCount / 3)) {
                    // Each group has 11 bars and a step of full/5. The multipliers run
                    // 0,1,2,3,4,5,4,3,2,1,0, so only the sixth bar reaches full height, and short
                    // bars are raised to the stroke width.
                    val barHeight = (barFullHeight / (barCount / 6) * (if (i <= (barCount / 6)) i else (barCount / 3 - i - 1))).coerceAtLeast(paint.strokeWidth)
                    canvas.drawLine(startX, -barHeight / 2, startX, barHeight / 2, paint)
                    startX += paint.strokeWidth + barGap
                }
            }
        }
    }

    fun setPeak(lineHeight: Float) {
        // Low peaks switch to the random idle animation
        animating = lineHeight < 10f
        if (!animating) {
            // The middle group is capped at three quarters of the view height. Level 100 in an
            // 80px view gives 60, and the side groups get 40–70% of it, 24 to 42.
            val barFullHeight = lineHeight.coerceAtMost(height * 3f / 4)
            barHeights[1] = barFullHeight
            barHeights[0] = (4..7).random().let { barFullHeight * it / 10f }
            barHeights[2] = (4..7).random().let { barFullHeight * it / 10f }
        }
    }

    /**
     * Style 2 is a one-color gradient, which draws solid red. The span uses totalWidth at call
     * time, so set the style first.
     */
    fun applyGradient(style: Int) {
        when (style) {
            2 -> {
                paint.shader = LinearGradient(0f, 0f, totalWidth, 0f, Color.RED, Color.RED, Shader.TileMode.CLAMP)
            }
            3 -> {
                paint.shader = LinearGradient(
                    0f, 0f,
                    totalWidth, 0f,
                    intArrayOf(
                        Color.parseColor("#D61AF5"),
                        Color.parseColor("#E5CBFF"),
                        Color.parseColor("#D61AF5"),
                    ),
                    floatArrayOf(0f, 0.5f, 0.75f),
                    Shader.TileMode.CLAMP
                )
            }
            else -> paint.shader = LinearGradient(
                0f, 0f,
                totalWidth, 0f,
                intArrayOf(
                    Color.parseColor("#4687f7"),
                    Color.parseColor("#67abf8"),
                    Color.parseColor("#91d5fb"),
                    Color.parseColor("#4c8ef7")
                ),
                floatArrayOf(0.0f, 0.25f, 0.5f, 0.75f),
                Shader.TileMode.CLAMP
            )
        }
    }

    companion object
}
