/*
 * Suspends for 500 ms, then scrolls the chat list on the main dispatcher to just past the newly
 * inserted items.
 */
package com.tools.app.v7ui.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun MainFragment7.scrollAfterInsertDelay(startIndex: Int, insertCount: Int) {
    delay(500)
    withContext(Dispatchers.Main) {
        scrollToLastInserted(startIndex, insertCount)
    }
}
