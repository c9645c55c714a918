/*
 * Gson model of a translation reply, with JSON keys mapped by the SerializedName values.
 */
package com.tools.app.request

import com.google.gson.annotations.SerializedName

class TranslationResult {

    @SerializedName("content")
    private var content: List<Any>? = null
    /**
     * A key that is absent from the JSON leaves its field at the empty-string default, because the
     * class has a no-argument constructor that Gson can use.
     */
    @SerializedName("from")
    var from: String = ""
    @SerializedName("to")
    var to: String = ""
    @SerializedName("sumSrc")
    var sumSrc: String = ""
    @SerializedName("sumDst")
    var sumDst: String = ""
    @SerializedName("pasteImg")
    var pasteImg: String = ""
    @SerializedName("pasteImgPath")
    var pasteImgPath: String = ""

}
