/*
 * Room access to picture translation rows, listed newest-edited first. saveRecord keeps createTime
 * on rows that already exist and sets it only on new ones, whereas insertRecord always stamps both
 * times and replaces any row with the same id.
 */
package com.tools.app.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface PicTranslationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(doc: PicTranslation)

    @Update
    fun update(doc: PicTranslation): Int

    @Query("select * from PicTranslation where id = :id")
    fun exists(id: Long): Boolean

    @Query("select * from PicTranslation order by editTime desc")
    fun getAll(): kotlinx.coroutines.flow.Flow<List<PicTranslation>>

    @Query("select * from PicTranslation where id = :id")
    fun getById(id: Long): PicTranslation?

    @Query("delete from PicTranslation where id in (:ids)")
    fun deleteByIds(ids: List<Long>)

    @Query("delete from PicTranslation")
    fun deleteAll()

    fun saveRecord(doc: PicTranslation) {
        doc.editTime = System.currentTimeMillis()
        val currentId = doc.id
        // A null id, or one not yet stored, takes the insert path, so createTime is set once; both
        // paths refresh editTime.
        if (currentId != null && exists(currentId)) {
            update(doc)
        } else {
            doc.createTime = System.currentTimeMillis()
            insert(doc)
        }
    }


    fun insertRecord(doc: PicTranslation) {
        doc.editTime = System.currentTimeMillis()
        doc.createTime = System.currentTimeMillis()
        insert(doc)
    }
}
