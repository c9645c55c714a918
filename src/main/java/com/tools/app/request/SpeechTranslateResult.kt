/*
 * Speech translation output holding source, target and a nullable targetTTSPath, all defaulting to
 * empty strings.
 */
package com.tools.app.request

data class SpeechTranslateResult(
    val source: String = "",
    val target: String = "",
    val targetTTSPath: String? = ""
)
