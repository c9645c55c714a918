/*
 * Wraps one owner.previewDoc(docBean) call as a plain function value that can be invoked later.
 */
package com.tools.app.v7ui.activity

import bean.DocBean

internal class PreviewDocAction(
    private val owner: ChatAdapterCallbacks,
    private val docBean: DocBean
) : () -> Unit {
    override fun invoke() {
        owner.previewDoc(docBean)
    }
}
