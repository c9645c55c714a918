/*
 * Adds to a Lottie view a view-level spin for loaders and a playing flag for play buttons; stop
 * ends both.
 */
package com.zenlenor.king.translator.ex.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.airbnb.lottie.LottieAnimationView

/**
 * The V7 chat's loaders and play buttons: start() spins a loader until stop(); play() marks a
 * play button as speaking until stop().
 */
class ChatAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LottieAnimationView(context, attrs) {
    private var playing = false

    fun start() {
        // Pivots at the view's center (0.5 of its own size) and turns once every 800 ms at a
        // linear speed, repeating until clearAnimation in stop.
        startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 800
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        })
    }

    fun play() {
        // Only the flag changes; callers read it through isPlaying.
        playing = true
    }

    fun stop() {
        playing = false
        clearAnimation()
    }

    fun isPlaying() = playing
}
