/*
 * Each tab's types list is the filter HistoryFragment applies to a group's records. ALL covers the
 * union of the other four tabs' types.
 */
package com.tools.app.v7ui.activity

import androidx.annotation.StringRes
import com.tools.app.R

/** The tabs of the V7 history, each with its label and the Translate7 types it lists. */
enum class HistoryType(@StringRes val content: Int, val types: List<Int>) {
    ALL(R.string.history_all, listOf(0, 1, 2, 3, 6, 7)),
    TEXT(R.string.history_text, listOf(0, 6)),
    PIC(R.string.history_pic, listOf(1, 2)),
    TALK(R.string.history_talk, listOf(7)),
    DOC(R.string.history_doc, listOf(3))
}
