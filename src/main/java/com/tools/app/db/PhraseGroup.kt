/*
 * Room entity and Gson model for a phrase category. Its type flag tells fixed groups apart from
 * the user's own favourites group.
 */
package com.tools.app.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.tools.app.R
import com.tools.app.common.getStringById
import java.io.Serializable

@Entity
class PhraseGroup : Serializable {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    @SerializedName("category")
    var category: String = ""

    @SerializedName("icon")
    var icon: String? = null
    var type: Int = TYPE_FIXED

    @SerializedName("cid")
    var cid: String = ""

    @SerializedName("count")
    var count: Int = 0

    companion object {
        const val TYPE_FIXED: Int = 0
        const val TYPE_FAVORITE: Int = 1

        fun defaultInstance() = PhraseGroup().also {
            it.id = 0
            it.category = getStringById(R.string.phrase_book_mine)
            it.type = TYPE_FAVORITE
        }

    }
}
