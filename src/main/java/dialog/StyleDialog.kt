package dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.tools.app.R
import com.tools.app.base.BaseDialog
import com.tools.link.Link

/** The promotion link's common offer; opening the link closes it. */
class StyleDialog(activity: Activity) : BaseDialog(activity) {

    init {
        setContentView(R.layout.link_style)
        findViewById<TextView>(R.id.link_price).text = "¥%.2f".format(Link.price / 100f)
        findViewById<TextView>(R.id.link_original_price).text = "¥%.2f".format(Link.originalPrice / 100f)
        findViewById<View>(R.id.link_open).setOnClickListener {
            Link.openLink()
            dismiss()
        }
        findViewById<View>(R.id.link_close).setOnClickListener { dismiss() }
        setOnShowListener { Link.prefs.edit().putBoolean("STYLE_COMMON", true).apply() }
    }
}
