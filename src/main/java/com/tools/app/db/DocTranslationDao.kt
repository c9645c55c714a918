/*
 * Room access to document translation rows, listed newest-edited first as a Flow; the default
 * methods stamp times before inserting and pair each row deletion with clearing that record's
 * cache or the stored document files.
 */
package com.tools.app.db

import android.content.Context
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tools.app.common.FileUtils

@Dao
interface DocTranslationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(doc: DocTranslation)

    @Query("select * from DocTranslation order by editTime desc")
    fun getAll(): kotlinx.coroutines.flow.Flow<List<DocTranslation>>

    @Query("select * from DocTranslation where id = :id")
    fun getById(id: Long): DocTranslation?

    @Query("delete from DocTranslation where id in (:ids)")
    fun deleteByIds(ids: List<Long>)

    @Query("delete from DocTranslation")
    fun deleteAll()

    /**
     * Sets both edit and create time to now, so reusing an existing id replaces the row and resets
     * its creation time.
     */
    fun insertWithTime(doc: DocTranslation) {
        doc.editTime = System.currentTimeMillis()
        doc.createTime = System.currentTimeMillis()
        insert(doc)
    }

    /**
     * Loads each row before deleting it so clearCache can run; ids without a row are skipped.
     */
    fun deleteByIdsClearingCache(ids: List<Long>) {
        ids.forEach { id ->
            getById(id)?.clearCache()
        }
        deleteByIds(ids)
    }

    fun clearFiles(context: Context) {
        deleteAll()
        FileUtils.clearDocFiles(context)
    }
}
