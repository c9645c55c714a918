/*
 * Generic holder that pairs a string tag with a nullable data value.
 */
package app.model.tagged

open class TaggedValue<T>(
    val tag: String,
    val data: T?
)
