/*
 * Room data access for Chat rows: save fills in a missing id and creation time, then updates an
 * existing row or inserts a new one, while the queries read fixed rows or pages of recent chats.
 */
package com.tools.app.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.tools.app.common.nextSequenceNumber

@Dao
interface ChatDao {

    /**
     * Returns only the rows with ids 1 and 2, so zero to two chats.
     */
    @Query("select * from Chat where (id = 1 or id = 2)")
    fun loadDefaults(): List<Chat>

    /**
     * Newest first, 20 rows per call; offset 20 yields the second page.
     */
    @Query("select * from Chat order by createTime desc limit 20 offset :offset")
    fun loadRecent(offset: Int): List<Chat>

    /** Assigns an id and creation time when missing, then updates or inserts the chat. */
    fun save(chat: Chat) {
        if (chat.id == 0L) {
            chat.id = nextSequenceNumber("CHAT")
        }
        if (chat.createTime == 0L) {
            chat.createTime = System.currentTimeMillis()
        }
        if (exists(chat.id)) {
            update(chat)
        } else {
            insert(chat)
        }
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg chat: Chat)

    @Update
    fun update(chat: Chat): Int

    @Delete
    fun delete(chat: Chat)

    @Query("delete from Chat")
    fun clear()

    @Query("select * from Chat where id = :id")
    fun exists(id: Long): Boolean
}
