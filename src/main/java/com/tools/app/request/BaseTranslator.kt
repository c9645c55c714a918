/*
 * Chooses the Translator once: ApiTranslator when tidText is non-empty, otherwise BaiduTranslator;
 * the three offline flags return that same test.
 */
package com.tools.app.request

import com.tools.app.common.tidText

private val offlineSupport = tidText.isNotEmpty()
fun isOfflineSupport() = offlineSupport
fun isOfflineEnabled() = offlineSupport
val OFFLINE_SUPPORT: Boolean by lazy { offlineSupport }
private val translator: Translator = if (offlineSupport) ApiTranslator else BaiduTranslator
fun getTranslator() = translator
