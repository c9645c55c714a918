/*
 * Shows a one-time guide popup just above the chat screen's language button and dims the window
 * while it is open. invoke first records that the guide was shown, then posts the popup to the
 * root view, so the button's screen position is measured after layout. Tapping the popup dismisses
 * it, and dismissing it sets the window alpha back to 1.
 */
package com.tools.app.ui

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.PopupWindow
import android.widget.TextView
import com.tools.app.R
import com.tools.app.common.EventLogger
import com.tools.app.common.dpToPx

// 显示右侧引导提示
internal class ShowRightGuide(private val fragment: ChatTranslateFragment) : () -> Boolean {
    override fun invoke(): Boolean {
        // The flag is set before posting, so the guide is not offered again even if the posted
        // popup never appears.
        EventLogger.setGuideShown(true)
        // Returns the result of post, which is whether the runnable was queued.
        return fragment.binding.root.post {
            val location = IntArray(2)
            fragment.binding.langButton.getLocationOnScreen(location)
            val guidePopup = TextView(fragment.ownerActivity())
            guidePopup.setBackgroundResource(R.drawable.chat_right_guide)
            guidePopup.text = fragment.getString(R.string.chat_right_guide_content)
            guidePopup.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            guidePopup.setTextColor(Color.BLACK)
            guidePopup.gravity = Gravity.CENTER_VERTICAL
            guidePopup.setPadding(dpToPx(20), 0, dpToPx(20), 0)
            // The last argument makes the popup focusable.
            val popupWindow = PopupWindow(
                guidePopup,
                dpToPx(266),
                dpToPx(145), true
            )
            popupWindow.contentView.setOnClickListener {
                popupWindow.dismiss()
            }
            popupWindow.setOnDismissListener {
                fragment.applyWindowAlpha(1f)
            }
            // x is the screen width minus 290dp and y is 155dp above the button's top. At 1080px
            // wide and density 3, x is 210px, so the 798px-wide popup ends 24dp from the right
            // edge. Its 145dp height leaves a 10dp gap above the button.
            popupWindow.showAtLocation(
                fragment.binding.root, Gravity.NO_GRAVITY,
                (fragment.resources.displayMetrics.widthPixels - dpToPx(290)),
                (location[1] - dpToPx(155)))
            fragment.applyWindowAlpha(0.7f)
        }
    }
}
