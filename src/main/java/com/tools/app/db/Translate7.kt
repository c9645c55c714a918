/*
 * Room entity for a translation item with a type code, a man value, an optional parent id and
 * favorite groups. The companion holds the Int codes. favorite and isFavorite work as in
 * Translate, looking up a default group through the database when none is given. equals and
 * hashCode compare every stored field.
 */
package com.tools.app.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
class Translate7 : Serializable {
    /**
     * These are plain Int codes whose values repeat across the groups (0, 1 and 2 appear several
     * times), so a number alone does not tell which constant it is.
     */
    companion object {
        const val success = 1
        const val fail = 2
        const val inProgress = 0

        const val sender = 0 //我
        const val recipient = 1 //对方

        const val textType = 0
        const val singleImgType = 1
        const val multiImgType = 2
        const val docType = 3
        const val singleTextType = 4 //使用单行文本输入
        const val multiTextType = 5

        const val voice = 6
        const val talking = 7
        const val phrase = 8
        const val time = 8
        const val noMore = 9
    }

    @PrimaryKey
    var id: Long = 0
    var type: Int = 0
    var man: Int = 0
    var fromLang: String = ""
    var toLang: String = ""
    var fromLangStr: String = ""
    var toLangStr: String = ""
    /**
     * Nullable though it defaults to 0; equals treats null and 0 as different, and a null adds 0
     * to hashCode.
     */
    var parentId: Long? = 0
    var source: String = ""
    var phraseTarget: String = ""
    var targetTTS: String = ""

    @ColumnInfo(name = "favoriteGroups", defaultValue = "")
    var favoriteGroups: MutableSet<Int> = LinkedHashSet()
    var createTime: Long = 0
    var oldText: String = ""

    /**
     * Given a groupId, checks that group only; given null, returns true when the set is not empty.
     */
    fun isFavorite(groupId: Int? = null): Boolean {
        groupId?.let {
            return favoriteGroups.contains(groupId)
        }
        return favoriteGroups.isNotEmpty()
    }

    /**
     * Adds the item to a group (or the default group when [groupId] is null) or removes it from
     * [groupId] (or from every group when null). Returns a copy of the groups: taken after adding,
     * or before removing.
     */
    fun favorite(isFavorite: Boolean, groupId: Int? = null): Set<Int> {
        val history = LinkedHashSet<Int>()
        if (isFavorite) {
            // A null groupId falls back to the latest phrase group's id, then to the default
            // group's id; this step reads the database.
            this.favoriteGroups.add(
                groupId
                    ?: AppDatabase.getInstance().phraseGroupDao().getLatest()?.id
                    ?: PhraseGroup.defaultInstance().id
            )
            history.addAll(this.favoriteGroups)
        } else {
            // The copy is taken before removal, so the caller gets the groups held before the
            // call; a null groupId clears them all.
            history.addAll(this.favoriteGroups)
            if (groupId != null) {
                this.favoriteGroups.remove(groupId)
            } else {
                this.favoriteGroups.clear()
            }
        }
        return history
    }

    /**
     * Returns false for null or for another class, then compares all fields one by one.
     */
    override fun equals(other: Any?): Boolean {
        if (javaClass != other?.javaClass) return false
        other as Translate7
        if (id != other.id) return false
        if (type != other.type) return false
        if (man != other.man) return false
        if (fromLang != other.fromLang) return false
        if (toLang != other.toLang) return false
        if (fromLangStr != other.fromLangStr) return false
        if (toLangStr != other.toLangStr) return false
        if (parentId != other.parentId) return false
        if (source != other.source) return false
        if (phraseTarget != other.phraseTarget) return false
        if (targetTTS != other.targetTTS) return false
        if (oldText != other.oldText) return false
        if (createTime != other.createTime) return false
        if (favoriteGroups != other.favoriteGroups) return false
        return true
    }

    /**
     * Each step multiplies by 31 and adds one field's hash. The fields come in a different order
     * than in equals, which changes the value but still gives equal objects equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + fromLang.hashCode()
        result = 31 * result + type
        result = 31 * result + man
        result = 31 * result + toLang.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + phraseTarget.hashCode()
        result = 31 * result + oldText.hashCode()
        result = 31 * result + targetTTS.hashCode()
        result = 31 * result + createTime.hashCode()
        result = 31 * result + favoriteGroups.hashCode()
        result = 31 * result + fromLangStr.hashCode()
        result = 31 * result + toLangStr.hashCode()
        result = 31 * result + (parentId?.hashCode() ?: 0)
        return result
    }
}
