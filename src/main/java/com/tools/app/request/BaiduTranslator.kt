/*
 * Points the shared online translation flow at Baidu's endpoint and sends its appid and key as
 * headers.
 */
package com.tools.app.request

import com.tools.app.common.bdiText
import com.tools.app.common.bdkText

/** Baidu's translation service, for builds that ship no tid; it has no offline packages. */
object BaiduTranslator : OnlineTranslator("https://fanyi-api.baidu.com/api/trans/") {

    override val headers get() = mapOf("appid" to bdiText, "key" to bdkText)
}
