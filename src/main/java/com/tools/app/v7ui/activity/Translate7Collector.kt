/*
 * Used as the collector of the feed's flow; each emission replaces the feed's list through
 * submitList.
 */
package com.tools.app.v7ui.activity

import com.tools.app.db.Translate7

/** Hands each list of the Translate7 flow to the feed. */
class Translate7Collector(private val fragment: MainFragment7) : suspend (List<Translate7>) -> Unit {
    override suspend fun invoke(list: List<Translate7>) {
        fragment.chatAdapter.submitList(list)
    }
}
