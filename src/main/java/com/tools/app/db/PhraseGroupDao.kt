/*
 * Room access to PhraseGroup rows: a Flow of all groups plus blocking single-row reads and counts.
 * upsert decides between update and insert by looking the id up first.
 */
package com.tools.app.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface PhraseGroupDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(group: PhraseGroup)

    @Update
    fun update(group: PhraseGroup)

    @Query("select * from PhraseGroup")
    fun getAll(): Flow<List<PhraseGroup>>

    @Query("select * from PhraseGroup where id = :id")
    fun get(id: Int): PhraseGroup?

    @Query("select count(*) from PhraseGroup")
    fun count(): Int

    @Delete
    fun delete(group: PhraseGroup)

    /**
     * Row with the highest id, or null when the table is empty.
     */
    @Query("select * from PhraseGroup order by id desc limit 1")
    fun getLatest(): PhraseGroup?

    fun upsert(group: PhraseGroup) {
        // An existing id is updated in place; insert with REPLACE would delete and re-add the row,
        // and update alone would change nothing for a missing id.
        if (get(group.id) != null) {
            update(group)
        } else {
            insert(group)
        }
    }

    @Query("select count(*) from PhraseGroup where category = :name")
    fun existsByCategory(name: String): Boolean
}
