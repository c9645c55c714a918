/*
 * Exposes the common dpToPx conversion as a static method for Java callers.
 */
package com.tools.app.utils


object DimenUtils {
    @JvmStatic
    fun dpToPx(dp: Int): Int = com.tools.app.common.dpToPx(dp)
}
