package bean

import com.tools.app.request.TranslationResult

/**
 * One image of the V7 chat, kept as JSON in a Translate7 row. status: 0 translating, 1 done,
 * 2 failed.
 */
class ImageBean {
    var path: String = ""
    var status: Int = 0
    var result: TranslationResult? = null

    /** The parts of the result the chat shows: the pasted image's file, the texts before and after. */
    val content: Content
        get() = Content(result?.pasteImgPath.orEmpty(), result?.sumSrc.orEmpty(), result?.sumDst.orEmpty())

    class Content(val url: String, val sourceText: String, val targetText: String) {
        val text: String get() = targetText
    }
}
