package com.tools.app.request

import com.tools.app.common.getTidText

/**
 * Non-empty tid text selects ApiTranslator; otherwise BaiduTranslator is used.
 */
val offlineSupport = getTidText().isNotEmpty()
val OFFLINE_SUPPORT: Boolean by lazy { offlineSupport }
val translator: OfflineLangChecker = if (offlineSupport) ApiTranslator else BaiduTranslator
