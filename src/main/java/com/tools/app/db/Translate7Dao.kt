/*
 * Room access to Translate7 records; reads come as Flows filtered by favourite group, creation
 * time, type, or text inside source. saveAndGetId fills a missing id and createTime before
 * choosing update or insert. The getType helpers only pass fixed type lists to getByTypes.
 */
package com.tools.app.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.tools.app.common.nextSequenceNumber
import kotlinx.coroutines.flow.Flow

@Dao
interface Translate7Dao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(record: Translate7)

    @Update
    fun update(vararg record: Translate7)

    /**
     * Wrapping both sides in commas matches whole entries: group 1 matches "3,1" because ",3,1,"
     * contains ",1,", but not "11".
     */
    @Query("select count(*) from Translate7 where ',' || favoriteGroups || ',' like '%,' || :groupId || ',%' order by createTime desc")
    fun countByGroup(groupId: Int): Int

    @Query("select * from Translate7 where id = :id")
    fun getById(id: Long): Translate7?

    @Query("select * from Translate7 where ',' || favoriteGroups || ',' like '%,' || :groupId || ',%' order by createTime desc")
    fun getByGroup(groupId: Int): Flow<List<Translate7>>

    /**
     * Rows created after time, oldest first, at most size; the default time 0 takes every positive
     * timestamp.
     */
    @Query("select * from Translate7 where createTime > :time order by createTime limit :size")
    fun homeList(size: Int = 100, time: Long = 0L): Flow<List<Translate7>>

    /** The newest limit rows below id, oldest first, as the feed shows them. */
    @Query("select * from (select * from Translate7 where id < :id order by id desc limit :limit) order by id")
    fun selectRecentlyByLessThanId(limit: Int, id: Long = Long.MAX_VALUE): Flow<List<Translate7>>

    @Query("delete from Translate7 where id in (:ids)")
    fun deleteByIds(ids: List<Long>)

    /**
     * A substring test: source must contain the text "status":1 and man must equal 1; newest
     * first.
     */
    @Query("SELECT * FROM Translate7 WHERE type IN (:types) AND source LIKE '%\"status\":1%' AND man == 1 ORDER BY createTime DESC")
    fun getByTypes(types: List<Int>): Flow<List<Translate7>>

    // 首页历史：status == 1 且 type != 4 且 type != 5
    @Query("SELECT * FROM Translate7 WHERE source LIKE '%\"status\":1%' AND type != 4 AND type != 5 AND man == 1 ORDER BY createTime DESC")
    fun getActive(): Flow<List<Translate7>>

    fun saveAndGetId(record: Translate7): Long {
        // Zero means no id yet; a new one comes from the "TRANSLATE" sequence, the same name
        // TranslateDao uses. Zero createTime is likewise filled with now.
        if (record.id == 0L) {
            record.id = nextSequenceNumber("TRANSLATE")
        }
        if (record.createTime == 0L) {
            record.createTime = System.currentTimeMillis()
        }

        // 检查记录是否已存在，如果存在则更新，否则插入
        if (getById(record.id) != null) {
            update(record)
        } else {
            insert(record)
        }

        return record.id
    }

    fun getType7Records(): Flow<List<Translate7>> {
        return getByTypes(listOf(7))
    }

    fun getType3Records(): Flow<List<Translate7>> {
        return getByTypes(listOf(3))
    }

    /**
     * 获取 type=1 和 type=2 的记录
     */

    fun getType1And2Records(): Flow<List<Translate7>> {
        return getByTypes(listOf(1, 2))
    }

    fun getType0And6Records(): Flow<List<Translate7>> {
        return getByTypes(listOf(0, 6))
    }

    /**
     * 获取 status == 1 的记录
     */
    fun getActiveRecords(): Flow<List<Translate7>> {
        return getActive()
    }
}
