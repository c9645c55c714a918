/*
 * Callback given a path once synthesis finishes; the path may be null.
 */
package com.tools.app.request

interface SynthesizeListener {

    fun onSynthesizeFinish(path: String?)

}
