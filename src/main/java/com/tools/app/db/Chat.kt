/*
 * Room entity for one translated chat message: texts, language pair, direction and creation time.
 */
package com.tools.app.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class Chat {
    @PrimaryKey
    var id: Long = 0
    var direction: Int = 0
    var createTime: Long = 0
    var fromLang: String = ""
    var toLang: String = ""
    var source: String = ""
    var target: String = ""
    var targetTTS: String = ""

    override fun toString(): String {
        return "Chat(id = ‘$id’,source='$source', target='$target',direction=$direction"
    }

    companion object
}
