/*
 * BaseTask subtype whose subclasses must implement execute to do their work.
 */
package com.tools.app.request

abstract class TranslateTask : BaseTask() {

    abstract fun execute()

}
