/*
 * Base class that keeps a private tag string passed in by subclasses through the constructor.
 */
package com.tools.app.translate

open class TranslateBase(private val mTag: String) {
}
