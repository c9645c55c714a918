/*
 * Refreshes a record page from the pay service: the records are fetched, the page's list is
 * replaced in place, and the list view is either bound or told to redraw.
 */
package com.tools.pay

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tools.pay.ui.SubRecordPage

internal object LoadRecordsCoroutine {

    /** Loads the purchase records into the page's list; the empty view shows when there are none. */
    suspend operator fun invoke(page: SubRecordPage) {
        val loaded = PaySdk.fetchRecords()
        page.records.clear()
        page.records.addAll(loaded)
        val recycler = page.findViewById<RecyclerView>(R.id.recycler_view)
        // The adapter is made on the first load only; later loads just notify the existing one.
        if (recycler.adapter == null) {
            recycler.adapter = page.RecordAdapter()
        } else {
            recycler.adapter?.notifyDataSetChanged()
        }
        page.findViewById<View>(R.id.empty).visibility = if (loaded.isEmpty()) View.VISIBLE else View.GONE
    }
}
