/*
 * Stores and reads PicTranslation records, keyed by a nullable Long id, in the PicTranslation
 * table. Inserts and updates share __bindPicTranslation for the eleven entity columns, and every
 * cursor row becomes an entity through one converter that looks columns up by name. Writes and
 * one-shot reads run the statement directly and close what they open before returning, while
 * getAll hands its query to CoroutinesRoom.createFlow and keeps the statement until the callable
 * is finalized. There is no per-entity delete: rows leave through deleteByIds or deleteAll, and
 * saveRecord and insertRecord run bodies declared in the PicTranslationDao interface.
 */
package com.tools.app.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room implementation of PicTranslationDao over the PicTranslation table. getAll returns a Flow
 * that re-queries whenever the table changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PicTranslationDaoImpl implements PicTranslationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PicTranslation> __insertionAdapterOfPicTranslation;

  private final EntityDeletionOrUpdateAdapter<PicTranslation> __updateAdapterOfPicTranslation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PicTranslationDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPicTranslation = new EntityInsertionAdapter<PicTranslation>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes an insert with an id that already exists overwrite that row. With a
        // null id, SQLite picks a new one instead.
        return "INSERT OR REPLACE INTO `PicTranslation` (`id`,`title`,`path`,`imgPath`,`content`,`type`,`savedPdfPath`,`savedWordPath`,`createTime`,`editTime`,`size`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PicTranslation entity) {
        __bindPicTranslation(statement, entity);
      }
    };
    this.__updateAdapterOfPicTranslation = new EntityDeletionOrUpdateAdapter<PicTranslation>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `PicTranslation` SET `id` = ?,`title` = ?,`path` = ?,`imgPath` = ?,`content` = ?,`type` = ?,`savedPdfPath` = ?,`savedWordPath` = ?,`createTime` = ?,`editTime` = ?,`size` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PicTranslation entity) {
        // Parameters 1 to 11 are the SET values, the same as for an insert.
        __bindPicTranslation(statement, entity);
        // Parameter 12 is the WHERE key. A null id binds NULL there, and id = NULL is never true,
        // so such an update touches no row and returns 0.
        if (entity.getId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "delete from PicTranslation";
        return _query;
      }
    };
  }

  private static void __bindPicTranslation(@NonNull final SupportSQLiteStatement statement,
      @NonNull final PicTranslation entity) {
    // A null id binds NULL, so an insert lets SQLite pick the next id.
    if (entity.getId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindLong(1, entity.getId());
    }
    // Indices 2 to 11 follow the insert column list, title through size. The last three are the
    // createTime, editTime and size fields.
    statement.bindString(2, entity.getTitle());
    statement.bindString(3, entity.getPath());
    statement.bindString(4, entity.getImgPath());
    statement.bindString(5, entity.getContent());
    statement.bindString(6, entity.getType());
    statement.bindString(7, entity.getSavedPdfPath());
    statement.bindString(8, entity.getSavedWordPath());
    statement.bindLong(9, entity.getCreateTime());
    statement.bindLong(10, entity.getEditTime());
    statement.bindLong(11, entity.getSize());
  }

  @NonNull
  private PicTranslation __entityCursorConverter_comToolsAppDbPicTranslation(
      @NonNull final Cursor cursor) {
    final PicTranslation _entity = new PicTranslation();
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    // id is checked for NULL first, so a row without an id maps back to a null Long rather than a
    // number.
    if (cursor.isNull(_cursorIndexOfId)) {
      _entity.setId(null);
    } else {
      _entity.setId(cursor.getLong(_cursorIndexOfId));
    }
    _entity.setTitle(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "title")));
    _entity.setPath(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "path")));
    _entity.setImgPath(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "imgPath")));
    _entity.setContent(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "content")));
    _entity.setType(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "type")));
    _entity.setSavedPdfPath(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "savedPdfPath")));
    _entity.setSavedWordPath(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "savedWordPath")));
    _entity.setCreateTime(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "createTime")));
    _entity.setEditTime(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "editTime")));
    _entity.setSize(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "size")));
    return _entity;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final PicTranslation doc) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Only one entity per call. This method does not write an id that SQLite assigns back onto
      // doc.
      __insertionAdapterOfPicTranslation.insert(doc);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final PicTranslation doc) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed: 1 when a row with this id exists, otherwise 0.
      _total += __updateAdapterOfPicTranslation.handle(doc);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public boolean exists(final long id) {
    final String _sql = "select * from PicTranslation where id = ?";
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

  @Override
  public Flow<List<PicTranslation>> getAll() {
    // Sorted by editTime descending, so the most recently edited record comes first in every
    // emitted list.
    final String _sql = "select * from PicTranslation order by editTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"PicTranslation"}, new Callable<List<PicTranslation>>() {
      @Override
      @NonNull
      public List<PicTranslation> call() throws Exception {
        // Runs on every emission. Only the cursor is closed here, because the same bound statement
        // is queried again on the next change to the table.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<PicTranslation> _result = new ArrayList<PicTranslation>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comToolsAppDbPicTranslation(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is returned only once the callable is finalized, after the flow no
        // longer needs it.
        _statement.release();
      }
    });
  }

  @Override
  public PicTranslation getById(final long id) {
    final String _sql = "select * from PicTranslation where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final PicTranslation _result;
      if (_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comToolsAppDbPicTranslation(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByIds(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    // One placeholder per id. For ids [4, 9] the SQL becomes "delete from PicTranslation where id
    // in (?,?)", and 4 and 9 are bound at indices 1 and 2.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from PicTranslation where id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled per call rather than shared, because the SQL text changes with the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null entry binds NULL, which no id equals under IN, so it deletes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is released in the outer finally, so it is returned for reuse even if
    // the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void saveRecord(final PicTranslation doc) {
    // Runs the interface's default body with this DAO as the receiver.
    PicTranslationDao.DefaultImpls.saveRecord(this, doc);
  }

  @Override
  public void insertRecord(final PicTranslation doc) {
    // Same delegation as saveRecord, to the interface's default insertRecord body.
    PicTranslationDao.DefaultImpls.insertRecord(this, doc);
  }
}
