package app.ui.favorite

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.tools.app.common.ToastUtils

/**
 * A bottom tab: icon over title. The active tab is drawn selected, so selector icons show their
 * selected state.
 */
class TabItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val icon = ImageView(context)
    private val title = TextView(context)

    var isActive: Boolean = false
        set(value) {
            field = value
            isSelected = value
            title.setTextColor(if (value) 0xFF1174FF.toInt() else 0xFF909399.toInt())
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(icon, LayoutParams(ToastUtils.dpToPx(24), ToastUtils.dpToPx(24)))
        addView(title)
        isActive = false
    }

    fun setContent(@StringRes titleRes: Int, @DrawableRes iconRes: Int) {
        title.setText(titleRes)
        icon.setImageResource(iconRes)
    }
}
