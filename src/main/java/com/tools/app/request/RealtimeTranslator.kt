/*
 * Builds the JSON control messages for a websocket session. Each server reply is turned into a
 * recording start, a stop, or a partial result for the listener.
 */
package com.tools.app.request

import org.json.JSONObject

/**
 * The realtime service: the start message names the languages, the microphone's PCM goes up as
 * binary frames, and each reply carries the text heard so far, its translation and whether the
 * sentence is finished.
 */
class RealtimeTranslator : BaseRealtimeTranslator() {

    override val url = "wss://service.example/api/v1/realtime"

    override fun getStartMessage() =
        JSONObject().put("type", "START").put("from", sourceLanguage).put("to", targetLanguage).toString()

    override fun getFinishMessage() = JSONObject().put("type", "FINISH").toString()

    /** A start message with the current languages switches them within the session. */
    override fun languageChangeMessage() = getStartMessage()

    override fun handleResult(text: String) {
        val json = JSONObject(text)
        // Replies without a data object are ignored.
        val data = json.optJSONObject("data") ?: return
        // Recording starts only after the server answers START, so no audio is sent before that
        // answer.
        when (data.optString("status")) {
            "START" -> startRecord()
            "END" -> handler.post { listener?.onRecordingStopped() }
            else -> handler.post {
                // final defaults to false when it is absent.
                listener?.onResult(data.getString("src"), data.getString("dst"), data.optBoolean("final"))
            }
        }
    }
}
