/*
 * Room entity for a document translation that keeps source and result file paths, languages,
 * format, a remote task id and a result URL. Its helpers build a list label and a download name
 * from the inherited editTime, and delete the local source file.
 */
package com.tools.app.db

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.tools.app.utils.DateUtils
import java.io.File

@Entity
class DocTranslation : BaseTranslation() {
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    var title: String = ""
    var srcPath: String = ""
    var dstPath: String = ""
    var srcLang: String = ""
    var dstLang: String = ""

    @Ignore
    var checked = false
    var format: String = ""
    var taskId: String = ""
    var dstUrl: String = ""

    /**
     * Chooses a label by editTime. Today gets a fixed label, a time for which DateUtils.isLastYear
     * holds gets a date with the year, and anything else gets month and day.
     */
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
     * Stamps editTime with the current time if it is still 0. This changes the object, so later
     * calls return the same name. For example, editTime 5000 and title a.pdf give the prefix
     * followed by -5000-a.pdf.
     */
    fun downloadFilePath(): String {
        if (editTime == 0L) {
            editTime = System.currentTimeMillis()
        }
        return "译文-" + editTime + "-" + title
    }

    /**
     * Deletes only a regular file at srcPath. dstPath is left alone, and a failed delete is
     * ignored.
     */
    fun clearCache() {
        val file = File(srcPath)
        if (file.exists() && file.isFile) {
            file.delete()
        }
    }

    override fun toString(): String {
        return "DocTranslation(" +
                " id=" + id +
                ", title=" + title +
                ",title=" + title +
                " size=" + size +
                ", srcLang=" + srcLang +
                ", dstLang=" + dstLang +
                ", type=" + format +
                ", createTime=" + createTime +
                ", editTime=" + editTime +
                ", dstUrl:" + dstUrl +
                ", dstPath:" + dstPath +
                ", srcPath:" + srcPath +
                ", taskId:" + taskId +
                ")"
    }

}
