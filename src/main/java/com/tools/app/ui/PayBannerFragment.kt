/*
 * Shows one pay banner page as a Lottie animation loaded from assets according to its "index"
 * argument. The animation plays once each time the fragment resumes. When a play ends, a callback
 * is posted to AppContext's main handler. One second later it reports this page's index to a
 * single listener held in the companion object, which every instance shares.
 */
package com.tools.app.ui

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.tools.app.AppContext

class PayBannerFragment : Fragment()
{
    companion object
    {
        // Shared by every instance; the last assignment wins, and null turns the reports into
        // no-ops.
        var listener : PositionListener? = null

        fun getIndexOf(fragment : PayBannerFragment) = fragment.readIndex()
    }

    private class DelayedCallback(private val fragment : PayBannerFragment) : Runnable
    {
        override fun run() = listener?.onPositionChanged(getIndexOf(fragment)) ?: Unit
    }

    private lateinit var lottieView : LottieAnimationView
    /**
     * Missing arguments or a missing key give 0; for example, no arguments yields the asset key
     * "vip_banner0".
     */
    private val index by lazy { arguments?.getInt("index", 0) ?: 0 }

    private fun readIndex() = index

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root view is the Lottie view itself, which is why onViewCreated can cast it back.
        lottieView = LottieAnimationView(requireContext())
        lottieView.scaleType = ImageView.ScaleType.CENTER_CROP
        return lottieView
    }

    override fun onResume()
    {
        super.onResume()

        // With repeatCount 0, each resume plays the animation exactly once.
        lottieView.playAnimation()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        view as LottieAnimationView

        // For index 2, images load from "vip_banner2/images" and the animation from
        // "vip_banner2/data.json".
        val key = "vip_banner${readIndex()}"
        view.imageAssetsFolder = "$key/images"
        view.setAnimation("$key/data.json")
        view.repeatCount = 0
        view.addAnimatorListener(object : Animator.AnimatorListener
        {
            override fun onAnimationStart(animation : Animator) = Unit

            // Each finished play schedules one report, 1000 ms later, of this page's index.
            override fun onAnimationEnd(animation : Animator) { AppContext.mainHandler().postDelayed(DelayedCallback(this@PayBannerFragment), 1000L) }

            override fun onAnimationCancel(animation : Animator) = Unit

            override fun onAnimationRepeat(animation : Animator) = Unit
        })
    }

    interface PositionListener
    {
        // Receives the index of the page whose animation just ended.
        fun onPositionChanged(position : Int)
    }
}
