/*
 * Room entity for a saved translation that can belong to favorite groups. favorite changes
 * favoriteGroups in place and, when no group is given, looks up a default group through the
 * database. isFavorite reads the same set. equals and hashCode cover every field, the groups
 * included.
 */
package com.tools.app.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
class Translate : Serializable {
    @PrimaryKey
    var id: Long = 0
    var fromLang: String = ""
    var toLang: String = ""
    var source: String = ""
    var target: String = ""
    var targetTTS: String = ""
    var createTime: Long = 0

    /**
     * Group ids this translation is favorited in; an empty set means it is not a favorite, and
     * LinkedHashSet keeps the ids in insertion order.
     */
    @ColumnInfo(name = "favoriteGroups", defaultValue = "")
    var favoriteGroups: MutableSet<Int> = LinkedHashSet()

    /**
     * With a groupId, checks that group only; with null, returns true when any group holds the
     * item.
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
            // The group falls back from groupId to the latest phrase group's id, then to the
            // default group's id; adding an id already present changes nothing.
            this.favoriteGroups.add(
                groupId
                    ?: AppDatabase.getInstance().phraseGroupDao().getLatest()?.id
                    ?: PhraseGroup.defaultInstance().id
            )
            history.addAll(this.favoriteGroups)
        } else {
            // The copy is taken before removal, so favorite(false, 3) on {3, 5} returns {3, 5} and
            // leaves {5}.
            history.addAll(this.favoriteGroups)
            if (groupId != null) {
                this.favoriteGroups.remove(groupId)
            } else {
                this.favoriteGroups.clear()
            }
        }
        return history
    }

    override fun equals(other: Any?): Boolean {
        if (javaClass != other?.javaClass) return false
        other as Translate
        if (id != other.id) return false
        if (fromLang != other.fromLang) return false
        if (toLang != other.toLang) return false
        if (source != other.source) return false
        if (target != other.target) return false
        if (targetTTS != other.targetTTS) return false
        if (createTime != other.createTime) return false
        if (favoriteGroups != other.favoriteGroups) return false
        return true
    }

    /**
     * Uses the same fields that equals compares, so equal objects hash alike; a favorite call that
     * changes the groups also changes the hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + fromLang.hashCode()
        result = 31 * result + toLang.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + target.hashCode()
        result = 31 * result + targetTTS.hashCode()
        result = 31 * result + createTime.hashCode()
        result = 31 * result + favoriteGroups.hashCode()
        return result
    }
}
