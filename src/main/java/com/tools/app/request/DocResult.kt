/*
 * Plain holder that Gson fills from the doc reply; OnlineTranslator sets srcPath afterwards to the
 * uploaded file.
 */
package com.tools.app.request

/** A translated document: its name, where the result downloads from, its format and size. */
class DocResult {
    var title: String = ""
    var dstUrl: String = ""
    var format: String = ""
    var srcLang: String? = null
    var dstLang: String? = null
    var srcPath: String? = null
    var size: Long = 0
}
