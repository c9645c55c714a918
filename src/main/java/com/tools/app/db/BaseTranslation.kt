/*
 * Three Long fields, zero by default, that open subclasses inherit and serialize.
 */
package com.tools.app.db

import java.io.Serializable

/** The times and file size that document and picture translation records share. */
open class BaseTranslation : Serializable {
    var createTime: Long = 0
    var editTime: Long = 0
    var size: Long = 0
}
