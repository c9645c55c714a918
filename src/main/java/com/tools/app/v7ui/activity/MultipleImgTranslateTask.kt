/*
 * Pictures are translated strictly in order, each one suspending on translateImage before the next
 * starts. A null answer marks the picture with status 2, any other answer with status 1.
 */
package com.tools.app.v7ui.activity

import bean.ImageBean
import com.tools.app.common.gson
import kotlinx.coroutines.CoroutineScope

/**
 * Translates the pictures still pending (status 0) one after another and saves the whole list
 * into the child row after each answer, so the feed shows the progress.
 */
class MultipleImgTranslateTask(
    private val beans: ArrayList<ImageBean>,
    private val fragment: MainFragment7,
    private val fromLang: String,
    private val toLang: String,
    private val parentId: Long?,
    private val childId: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The filter runs once at the start, so only pictures pending then are translated;
        // pictures already done or failed keep their status.
        beans.filter { it.status == 0 }.forEach { bean ->
            val result = fragment.translateImage(bean.path)
            bean.result = result
            bean.status = if (result != null) 1 else 2
            // The whole beans list is serialized each time. For example, with three pending
            // pictures the child row is written three times, and the last write holds all results.
            fragment.saveTranslate(gson().toJson(beans), fromLang, toLang, parentId, 1, childId, 2)
        }
    }
}
