/*
 * Maps capture-mode positions to label resources, a mode name and a multi-page flag, with position
 * 0 the default and position 1 multi-page.
 */
package com.tools.app.translate

import com.tools.app.R

open class CaptureModeSelector(mTag: String) : TranslateBase(mTag) {
    private val modes = listOf<String>(
        "TRANSLATE", "TRANSLATE"
    )

    open fun getModeLabels(): List<Int>? {
        return listOf(
            R.string.capture_mode_single,
            R.string.capture_mode_multi
        )
    }
    // 默认单页模式
    open fun getDefaultMode(): Int = 0

    // 判断是否是多 页模式
    open fun isMultiMode(position: Int): Boolean = position == 1

    /**
     * Only positions 0 and 1 exist in the list; any other position throws
     * IndexOutOfBoundsException.
     */
    open fun getModeName(position: Int): String = modes[position]
}
