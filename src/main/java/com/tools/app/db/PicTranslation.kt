/*
 * Room entity for a picture translation whose imgPath column stores all image paths as one JSON
 * array string. The helpers parse that string again on every call to get the count, the full list
 * and the cover image.
 */
package com.tools.app.db

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.tools.app.utils.DateUtils
import org.json.JSONArray
import java.io.Serializable

@Entity
class PicTranslation : BaseTranslation(), Serializable {
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    var title: String = ""
    var path: String = ""

    var imgPath: String = ""
    var content: String = ""

    var type: String = ""

    @Ignore
    var checked = false
    var savedPdfPath = ""
    var savedWordPath = ""

    override fun toString(): String {
        return "PicTranslation(" +
                " id=" + id +
                ", title=" + title +
                ",imgPath=" + imgPath +
                " size=" + size +
                ", path=" + path +
                ", type=" + type +
                ", createTime=" + createTime +
                ", editTime=" + editTime +
                ",\n content:$content" +
                ")"
    }

    /**
     * Parses and converts the whole array just to count its entries.
     */
    fun imageCount(): Int {
        return imageArrayList().size
    }

    /**
     * imgPath must hold a valid JSON array. With the empty default, the JSONArray constructor
     * throws JSONException.
     */
    fun imageArrayList(): ArrayList<String> {
        val jsonArray = JSONArray(imgPath)
        return jsonArray.toStringList()
    }

    fun dateTag(): String {
        return if (DateUtils.isToday(editTime)) {
            "今天"
        } else if (DateUtils.isLastYear(editTime)) {
            DateUtils.getYearMonthDate(editTime)
        } else {
            DateUtils.getMonthDate(editTime)
        }
    }

    /**
     * Returns the first path as the cover. An empty array throws, so callers need at least one
     * stored image.
     */
    fun cover(): String {
        val array = JSONArray(imgPath)
        return array.get(0).toString()
    }
}
