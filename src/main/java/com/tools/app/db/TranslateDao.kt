/*
 * Room access to Translate records: counts and single-row reads are blocking, lists come as Flows
 * or fixed 50-row pages. saveAndGetId fills id and createTime when they are zero, then updates an
 * existing row or inserts a new one.
 */
package com.tools.app.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.tools.app.common.nextSequenceNumber
import kotlinx.coroutines.flow.Flow

@Dao
interface TranslateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(record: Translate)

    @Update
    fun update(vararg record: Translate)

    @Delete
    fun delete(record: Translate)

    @Query("select count(*) from Translate")
    fun count(): Int

    @Query("select * from Translate where id = :id")
    fun getById(id: Long): Translate?

    @Query("select * from Translate where ',' || favoriteGroups || ',' like '%,' || :groupId || ',%' order by createTime desc")
    fun getByGroup(groupId: Int): Flow<List<Translate>>

    /**
     * Comma-wrapped LIKE counts whole entries only; group 2 counts "2,5" but not "12".
     */
    @Query("select count(*) from Translate where ',' || favoriteGroups || ',' like '%,' || :groupId || ',%'")
    fun countByGroup(groupId: Int): Int

    @Query("delete from Translate where id in (:ids)")
    fun deleteByIds(ids: List<Long>)


    /**
     * Fixed pages of 50, newest first; offset counts rows, so offset 100 returns the 101st to
     * 150th newest.
     */
    @Query("select * from Translate order by createTime desc limit 50  offset :offset ")
    fun getPage(
        offset: Int
    ): List<Translate>

    /**
     * 获取最近的记录
     */
    @Query("select * from Translate order by createTime desc limit :size")
    fun getRecent(size: Int = 3): kotlinx.coroutines.flow.Flow<List<Translate>>

    /**
     * 获取旧的记录（首页显示）
     */
    @Query("select * from Translate order by createTime limit :size")
    fun homeList(size: Int = 100): kotlinx.coroutines.flow.Flow<List<Translate>>

    /**
     * Returns the stored id, either the one passed in or one newly drawn from the "TRANSLATE"
     * sequence.
     */
    fun saveAndGetId(record: Translate): Long {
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
}
