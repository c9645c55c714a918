/*
 * Base callback for translations, with one error signal that all subtypes share.
 */
package com.tools.app.request

interface TranslateListener {

    fun onError()

}
