/*
 * Gathers small UI helpers in one object, also reachable as CommonViewUtils, plus top-level
 * wrappers that forward to it. The helpers post toasts to the main thread, convert dp to pixels by
 * display density, clip views to rounded corners, load images with Glide, find the Activity behind
 * a Context, and set click listeners in bulk. The file also holds the shared Gson instance. The
 * many same-named entry points end in a few implementations, so a change there reaches every
 * alias.
 */
package com.tools.app.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Outline
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.tools.app.AppContext
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object ToastUtils {

    fun showToast(@StringRes res: Int) = showToast(AppContext.getContext().getString(res))

    fun showToast(text: String, duration: Int = Toast.LENGTH_SHORT) {
        // Posting lets any thread call this; the toast uses the context from AppContext.
        AppContext.mainHandler().post { Toast.makeText(AppContext.getContext(), text, duration).show() }
    }

    fun show(@StringRes res: Int) = showToast(res)

    fun showMessage(@StringRes res: Int) = showToast(res)

    fun showToastText(text: String) = showToast(text)

    fun dpToPx(dp: Int): Int = com.tools.app.common.dpToPx(dp)

    /**
     * Multiplies by the display density, so 8 dp at density 3.0 gives 24.0 px.
     */
    fun dpToPx(dp: Float): Float = dp * AppContext.getContext().resources.displayMetrics.density

    fun dpToPxF(dp: Float): Float = dpToPx(dp)

    fun dpToPxFloat(dp: Float): Float = dpToPx(dp)

    fun dpToPxInt(dp: Int): Int = dpToPx(dp)

    fun dp(dp: Int): Int = dpToPx(dp)

    /** Removes the view from its parent, if it has one. */
    fun dismissView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    fun setCornerRadius(view: View, radiusDp: Float) {
        // The radius is worked out once, but the outline reads the view's width and height each
        // time it is computed, so it follows later size changes.
        val radius = dpToPx(radiusDp)
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                outline.setRoundRect(0, 0, v.width, v.height, radius)
            }
        }
        // Without clipToOutline the outline only shapes the shadow and does not clip the content.
        view.clipToOutline = true
    }

    fun setRoundCorner(view: View, radiusDp: Float) = setCornerRadius(view, radiusDp)

    fun loadImage(view: ImageView, url: String?, @DrawableRes placeholder: Int = 0) {
        // The same drawable shows while loading and when the load fails.
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
    }

    fun findActivity(context: Context?): Activity? {
        var c = context
        // Walks baseContext through the wrapper chain until it reaches an Activity. An application
        // context, or null, gives null.
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    fun getActivity(context: Context?): Activity? = findActivity(context)

    fun setRadius(view: View, radiusDp: Float) = setCornerRadius(view, radiusDp)

    /** A price text (one that begins with the currency symbol) is set in bold. */
    fun setHighlighted(view: TextView, price: Boolean) = view.setTypeface(null, if (price) Typeface.BOLD else Typeface.NORMAL)
}

typealias CommonViewUtils = ToastUtils

/**
 * One instance is served by gson(), the gson property and getGson.
 */
private val GSON = Gson()

fun gson(): Gson = GSON

val gson: Gson get() = GSON

fun toastByResource(@StringRes res: Int) = ToastUtils.showToast(res)

fun showToast(text: String, duration: Int = Toast.LENGTH_SHORT) = ToastUtils.showToast(text, duration)

fun showToast(@StringRes res: Int) = ToastUtils.showToast(res)

fun showToastRes(@StringRes res: Int) = ToastUtils.showToast(res)

fun showToastText(text: String) = ToastUtils.showToast(text)

fun Int.shortToast() = ToastUtils.showToast(this)

fun dp(dp: Int): Int = ToastUtils.dpToPx(dp)

/**
 * The JvmName keeps this extension from clashing on the JVM with the top-level dp(Int), which has
 * the same static signature.
 */
@JvmName("intDp")
fun Int.dp(): Int = ToastUtils.dpToPx(this)

fun dpExt(dp: Int): Int = ToastUtils.dpToPx(dp)

fun dpFloat(dp: Float): Float = ToastUtils.dpToPx(dp)

fun dpToPx(dp: Float): Float = ToastUtils.dpToPx(dp)

val Int.dp: Int get() = ToastUtils.dpToPx(this)

val Float.dp: Float get() = ToastUtils.dpToPx(this)

fun View.setRoundCorner(radiusDp: Float) = ToastUtils.setCornerRadius(this, radiusDp)

fun ImageView.loadImage(url: String?, @DrawableRes placeholder: Int = 0) = ToastUtils.loadImage(this, url, placeholder)

fun TextView.setHighlighted(price: Boolean) = ToastUtils.setHighlighted(this, price)

fun TextView.setPriceStyle(price: Boolean) = ToastUtils.setHighlighted(this, price)

fun Context.findActivity(): Activity? = ToastUtils.findActivity(this)

fun setOnClickListeners(vararg views: View, listener: (View) -> Unit) {
    // Each view gets its own listener, and all of them call the one lambda with the clicked view.
    views.forEach { view -> view.setOnClickListener { listener(it) } }
}

@JvmName("setOnClickListenersOf")
fun setOnClickListeners(views: Array<View>, listener: (View) -> Unit) = setOnClickListeners(*views, listener = listener)

fun setClickListeners(vararg views: View, listener: (View) -> Unit) = setOnClickListeners(*views, listener = listener)

/** The type List<T> for Gson, with T given at run time. */
class ParameterizedTypeImpl(private val type: Type) : ParameterizedType {
    override fun getRawType(): Type = List::class.java
    override fun getActualTypeArguments(): Array<Type> = arrayOf(type)
    override fun getOwnerType(): Type? = null
}
