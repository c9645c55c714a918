/*
 * Maps Chat objects to and from rows of the Chat table through fixed SQL. The constructor builds
 * three entity adapters and one shared delete-all statement, all tied to the same RoomDatabase,
 * and each write method opens a transaction, runs its adapter and commits only if nothing threw.
 * Insert and update fill the eight entity columns through the same __bindChat, so its parameter
 * order must match both column lists. Reads funnel through __queryList, which turns each cursor
 * row into a Chat by column name and always closes the cursor and returns the query to the pool.
 */
package com.tools.app.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of ChatDao over the Chat table. Every write runs in its own transaction and
 * every read runs on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatDaoImpl implements ChatDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Chat> __insertionAdapterOfChat;

  private final EntityDeletionOrUpdateAdapter<Chat> __deletionAdapterOfChat;

  private final EntityDeletionOrUpdateAdapter<Chat> __updateAdapterOfChat;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ChatDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChat = new EntityInsertionAdapter<Chat>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means inserting a Chat whose id already has a row swaps that row for the new
        // one instead of failing with a conflict.
        return "INSERT OR REPLACE INTO `Chat` (`id`,`direction`,`createTime`,`fromLang`,`toLang`,`source`,`target`,`targetTTS`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Chat entity) {
        __bindChat(statement, entity);
      }
    };
    this.__deletionAdapterOfChat = new EntityDeletionOrUpdateAdapter<Chat>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `Chat` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Chat entity) {
        // Deletion matches on id alone, so only getId is read from the passed Chat.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfChat = new EntityDeletionOrUpdateAdapter<Chat>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `Chat` SET `id` = ?,`direction` = ?,`createTime` = ?,`fromLang` = ?,`toLang` = ?,`source` = ?,`target` = ?,`targetTTS` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Chat entity) {
        __bindChat(statement, entity);
        // Parameter 9 is the WHERE key, after the eight SET values from __bindChat, so the id
        // column is written back with the value it is matched on.
        statement.bindLong(9, entity.getId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "delete from Chat";
        return _query;
      }
    };
  }

  // Binds in the column order shared by the insert and update queries: id, direction, createTime,
  // fromLang, toLang, source, target, targetTTS. Reordering either query means reordering these
  // indices.
  private static void __bindChat(@NonNull final SupportSQLiteStatement statement,
      @NonNull final Chat entity) {
    statement.bindLong(1, entity.getId());
    statement.bindLong(2, entity.getDirection());
    statement.bindLong(3, entity.getCreateTime());
    statement.bindString(4, entity.getFromLang());
    statement.bindString(5, entity.getToLang());
    statement.bindString(6, entity.getSource());
    statement.bindString(7, entity.getTarget());
    statement.bindString(8, entity.getTargetTTS());
  }

  // Each column is found by name, so any select * result that contains all eight names maps
  // correctly, and a missing name throws instead of filling the wrong field.
  @NonNull
  private Chat __entityCursorConverter_comToolsAppDbChat(@NonNull final Cursor cursor) {
    final Chat _entity = new Chat();
    _entity.setId(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "id")));
    _entity.setDirection(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "direction")));
    _entity.setCreateTime(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "createTime")));
    _entity.setFromLang(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "fromLang")));
    _entity.setToLang(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "toLang")));
    _entity.setSource(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "source")));
    _entity.setTarget(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "target")));
    _entity.setTargetTTS(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "targetTTS")));
    return _entity;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final Chat... chat) {
    // Every Chat in the varargs array is written inside this one transaction, so either all rows
    // land or none do.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChat.insert(chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Chat chat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfChat.handle(chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Chat chat) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, so the result is 0 when no row has this id and
      // 1 when one does.
      _total += __updateAdapterOfChat.handle(chat);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(final Chat chat) {
    // Runs the body declared in the ChatDao interface, through its DefaultImpls class, with this
    // DAO as the receiver.
    ChatDao.DefaultImpls.save(this, chat);
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in the outer finally,
    // so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<Chat> loadDefaults() {
    // Returns at most two rows, those with id 1 and id 2. With no ORDER BY their order is whatever
    // SQLite yields.
    final String _sql = "select * from Chat where (id = 1 or id = 2)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryList(_statement);
  }

  @Override
  public List<Chat> loadRecent(final int offset) {
    // Pages of 20, newest createTime first: offset 0 gives the 20 latest rows, offset 20 the next
    // 20, and an offset past the last row gives an empty list.
    final String _sql = "select * from Chat order by createTime desc limit 20 offset ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    return __queryList(_statement);
  }

  @NonNull
  private List<Chat> __queryList(@NonNull final RoomSQLiteQuery _statement) {
    // The query is released in the finally block, so a RoomSQLiteQuery passed here is used once
    // and must not be touched by the caller afterwards.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comToolsAppDbChat(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean exists(final long id) {
    final String _sql = "select * from Chat where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // As Room reads a Boolean result: the first column of the first row, non-zero for true.
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
