/*
 * Checks fromLang before toLang, so only the first missing package is offered, even when both are
 * missing.
 */
package com.tools.app.v7ui.activity

import com.tools.app.request.getTranslator

/**
 * Offline text: with both packages installed the text is translated on the device; otherwise the
 * missing package is offered for download and the text goes online when the prompt closes.
 */
suspend fun prepareTextTranslateTask(fromLang: String, fragment: MainFragment7, toLang: String, text: String) {
    val missing = listOf(fromLang, toLang).firstOrNull { !getTranslator().isInstalled(it) }
    if (missing == null) {
        // With both packages installed, translation starts at once without any prompt.
        fragment.translateText(text, fromLang, toLang)
    } else {
        fragment.showOfflineDownloadPrompt(missing) {
            fragment.translateText(text, fromLang, toLang)
        }
    }
}
