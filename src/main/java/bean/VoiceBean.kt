package bean

import com.tools.app.request.SpeechTranslateResult

/**
 * A recorded voice message (path, duration in ms) and its translation. status: 0 translating,
 * 1 done, 2 failed. translateId / talkSourceId link it to its Translate7 rows.
 */
class VoiceBean(var path: String = "", var duration: Long = 0) {
    var status: Int = 0
    var result: SpeechTranslateResult? = null
    var translateId: Long = 0
    var talkSourceId: Long = 0
}
