/*
 * OnlineTranslator.translateDocument calls one of these from its main-thread scope.
 */
package com.tools.app.request

/** Receives the end of a document translation. */
abstract class DocTranslateBase {
    abstract fun onFailure()
    abstract fun onSuccess(docResult: DocResult)
}
