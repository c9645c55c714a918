/*
 * Scrolls to startIndex + insertCount + 1; for example, 5 + 2 + 1 gives position 8.
 */
package com.tools.app.v7ui.activity

fun MainFragment7.scrollToLastInserted(startIndex: Int, insertCount: Int) {
    binding.chatLayout.recyclerView.scrollToPosition(startIndex + insertCount + 1)
}
