/*
 * Implemented by ChatAdapterListener, whose previewDoc opens the result page only when a
 * translation exists.
 */
package com.tools.app.v7ui.activity

import bean.DocBean

/** What the V7 feed asks of its host beyond the row actions. */
interface ChatAdapterCallbacks {
    fun previewDoc(docBean: DocBean)
}
