package bean

import com.tools.app.db.DocTranslation

/**
 * A document sent for translation: its cached path, name, size in bytes and MIME type (icon, the
 * key of its icon). status: 0 translating, 1 done, 2 failed.
 */
class DocBean(var path: String = "", var name: String = "", var size: Long = 0, var icon: String? = null) {
    var status: Int = 0
    var docTranslation: DocTranslation? = null
}
