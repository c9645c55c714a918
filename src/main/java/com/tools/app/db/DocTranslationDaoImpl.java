/*
 * Stores, reads and deletes DocTranslation rows through a RoomDatabase, mapping twelve columns
 * between each entity and SQLite. The constructor builds insert, delete and update adapters and
 * one shared clear-all statement once, and the methods reuse them. Each write checks that it is
 * not inside a suspending transaction, then runs synchronously in its own database transaction.
 * getById returns one entity or null. getAll returns a Flow that runs its query again whenever the
 * DocTranslation table changes. Three methods pass this instance to the interface's default
 * implementations.
 */
package com.tools.app.db;

import android.content.Context;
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

@SuppressWarnings("unchecked")
public final class DocTranslationDaoImpl implements DocTranslationDao {
  /**
   * Every statement is compiled against this database, and every write here runs inside one of its
   * transactions.
   */
  private final RoomDatabase database;

  /**
   * Builds an INSERT OR REPLACE statement, so a row that conflicts on a unique constraint is
   * replaced instead of making the insert fail.
   */
  private final EntityInsertionAdapter<DocTranslation> insertionAdapter;

  /**
   * Matches rows by the entity's id alone; the other fields play no part in a delete.
   */
  private final EntityDeletionOrUpdateAdapter<DocTranslation> deletionAdapter;

  /**
   * Rewrites all twelve columns of the row whose id equals the entity's id; under OR ABORT, a
   * constraint violation stops the statement.
   */
  private final EntityDeletionOrUpdateAdapter<DocTranslation> updateAdapter;

  /**
   * One compiled statement shared by all deleteAll calls; each use must acquire it and then
   * release it.
   */
  private final SharedSQLiteStatement clearAllStatement;

  public DocTranslationDaoImpl(@NonNull final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<DocTranslation>(database) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes the bind indexes 1 to 12 in bind(); adding or reordering a
        // column means changing both places together.
        return "INSERT OR REPLACE INTO `DocTranslation` (`id`,`title`,`srcPath`,`dstUrl`,`format`,`dstPath`,`taskId`,`srcLang`,`dstLang`,`createTime`,`editTime`,`size`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DocTranslation entity) {
        // Nullable fields bind an explicit NULL because bindLong and bindString need a value; for
        // example, a null title stores NULL in column 2.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getSrcPath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSrcPath());
        }
        if (entity.getDstUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDstUrl());
        }
        if (entity.getFormat() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getFormat());
        }
        if (entity.getDstPath() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDstPath());
        }
        if (entity.getTaskId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTaskId());
        }
        if (entity.getSrcLang() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSrcLang());
        }
        if (entity.getDstLang() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDstLang());
        }
        // createTime, editTime and size are primitive longs, so they are always bound as numbers
        // and never as NULL.
        statement.bindLong(10, entity.getCreateTime());
        statement.bindLong(11, entity.getEditTime());
        statement.bindLong(12, entity.getSize());
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DocTranslation>(database) {
      @Override
      @NonNull
      protected String createQuery() {
        // If the entity's id is null, NULL is bound here; in SQL, `id = NULL` is never true, so no
        // row is deleted.
        return "DELETE FROM `DocTranslation` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DocTranslation entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<DocTranslation>(database) {
      @Override
      @NonNull
      protected String createQuery() {
        // There are thirteen placeholders: 1 to 12 carry the new values and 13 the id in the WHERE
        // clause. Both come from the same getId(), so the row keeps its id.
        return "UPDATE OR ABORT `DocTranslation` SET `id` = ?,`title` = ?,`srcPath` = ?,`dstUrl` = ?,`format` = ?,`dstPath` = ?,`taskId` = ?,`srcLang` = ?,`dstLang` = ?,`createTime` = ?,`editTime` = ?,`size` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DocTranslation entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getSrcPath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSrcPath());
        }
        if (entity.getDstUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDstUrl());
        }
        if (entity.getFormat() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getFormat());
        }
        if (entity.getDstPath() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDstPath());
        }
        if (entity.getTaskId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTaskId());
        }
        if (entity.getSrcLang() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSrcLang());
        }
        if (entity.getDstLang() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDstLang());
        }
        statement.bindLong(10, entity.getCreateTime());
        statement.bindLong(11, entity.getEditTime());
        statement.bindLong(12, entity.getSize());
        // Placeholder 13 picks the row to update; a null id binds NULL, which matches no row, so
        // nothing changes.
        if (entity.getId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getId());
        }
      }
    };
    this.clearAllStatement = new SharedSQLiteStatement(database) {
      @Override
      @NonNull
      public String createQuery() {
        // With no WHERE clause, every row in the table is removed.
        final String _query = "delete from DocTranslation";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because every column maps directly to a SQLite string or integer, so no
   * type converters are needed.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteByIds(final List<Long> ids) {
    // The number of placeholders depends on ids.size(), so the statement is compiled anew on each
    // call and not shared. For ids [4, 7, 9] the SQL is "delete from DocTranslation where id in
    // (?,?,?)", bound 1→4, 2→7, 3→9.
    database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from DocTranslation where id in (");
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null element binds NULL, and NULL never equals any id inside IN, so that element deletes
      // nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding happens before the transaction begins; only the execution is inside it. If the
    // delete throws, the transaction ends without success and the delete is rolled back.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public DocTranslation getById(final long id) {
    final String _sql = "select * from DocTranslation where id = ?";
    // Acquires a pooled query with one argument slot; the finally block gives it back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    // With false, the cursor is not copied into memory first, and with a null cancellation signal
    // the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are looked up once by name before reading, and the lookup throws if the
      // result set lacks a column, so a schema mismatch fails here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSrcPath = CursorUtil.getColumnIndexOrThrow(_cursor, "srcPath");
      final int _cursorIndexOfDstUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dstUrl");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
      final int _cursorIndexOfDstPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dstPath");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfSrcLang = CursorUtil.getColumnIndexOrThrow(_cursor, "srcLang");
      final int _cursorIndexOfDstLang = CursorUtil.getColumnIndexOrThrow(_cursor, "dstLang");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfEditTime = CursorUtil.getColumnIndexOrThrow(_cursor, "editTime");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final DocTranslation _result;
      // Only the first row is read. If no row matches, the method returns null rather than
      // throwing.
      if (_cursor.moveToFirst()) {
        _result = new DocTranslation();
        final Long _tmpId;
        // The isNull check keeps a NULL id as null; calling getLong directly would give a number
        // in its place.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        final String _tmpSrcPath;
        if (_cursor.isNull(_cursorIndexOfSrcPath)) {
          _tmpSrcPath = null;
        } else {
          _tmpSrcPath = _cursor.getString(_cursorIndexOfSrcPath);
        }
        _result.setSrcPath(_tmpSrcPath);
        final String _tmpDstUrl;
        if (_cursor.isNull(_cursorIndexOfDstUrl)) {
          _tmpDstUrl = null;
        } else {
          _tmpDstUrl = _cursor.getString(_cursorIndexOfDstUrl);
        }
        _result.setDstUrl(_tmpDstUrl);
        final String _tmpFormat;
        if (_cursor.isNull(_cursorIndexOfFormat)) {
          _tmpFormat = null;
        } else {
          _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
        }
        _result.setFormat(_tmpFormat);
        final String _tmpDstPath;
        if (_cursor.isNull(_cursorIndexOfDstPath)) {
          _tmpDstPath = null;
        } else {
          _tmpDstPath = _cursor.getString(_cursorIndexOfDstPath);
        }
        _result.setDstPath(_tmpDstPath);
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        _result.setTaskId(_tmpTaskId);
        final String _tmpSrcLang;
        if (_cursor.isNull(_cursorIndexOfSrcLang)) {
          _tmpSrcLang = null;
        } else {
          _tmpSrcLang = _cursor.getString(_cursorIndexOfSrcLang);
        }
        _result.setSrcLang(_tmpSrcLang);
        final String _tmpDstLang;
        if (_cursor.isNull(_cursorIndexOfDstLang)) {
          _tmpDstLang = null;
        } else {
          _tmpDstLang = _cursor.getString(_cursorIndexOfDstLang);
        }
        _result.setDstLang(_tmpDstLang);
        // The three long columns are read with no null check because their fields are primitive.
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final long _tmpEditTime;
        _tmpEditTime = _cursor.getLong(_cursorIndexOfEditTime);
        _result.setEditTime(_tmpEditTime);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query is released even when mapping throws, so neither is
      // leaked.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    // The outer finally gives the shared statement back even if beginTransaction or the delete
    // throws. The inner finally ends the transaction, so the delete is committed only when
    // setTransactionSuccessful ran.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = clearAllStatement.acquire();
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      clearAllStatement.release(_stmt);
    }
  }

  @Override
  public Flow<List<DocTranslation>> getAll() {
    // Rows come out in order of editTime, largest first, so the most recently edited translation
    // is at the head of each list.
    final String _sql = "select * from DocTranslation order by editTime desc";
    // Zero argument slots, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag means the query does not run in a transaction. Listing the "DocTranslation"
    // table makes the Flow run call() again after each change to that table and emit a new list.
    return CoroutinesRoom.createFlow(database, false, new String[] {"DocTranslation"}, new Callable<List<DocTranslation>>() {
      // The one pooled statement is reused by every run of call(), so it cannot be released after
      // a single query. It is released only when this callable is finalized.
      @SuppressWarnings("deprecation")
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      @NonNull
      public List<DocTranslation> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSrcPath = CursorUtil.getColumnIndexOrThrow(_cursor, "srcPath");
          final int _cursorIndexOfDstUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "dstUrl");
          final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
          final int _cursorIndexOfDstPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dstPath");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfSrcLang = CursorUtil.getColumnIndexOrThrow(_cursor, "srcLang");
          final int _cursorIndexOfDstLang = CursorUtil.getColumnIndexOrThrow(_cursor, "dstLang");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfEditTime = CursorUtil.getColumnIndexOrThrow(_cursor, "editTime");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          // The list is sized to the row count up front. An empty table gives an empty list, never
          // null.
          final List<DocTranslation> _result = new ArrayList<DocTranslation>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row once, in the
          // query's editTime order.
          while (_cursor.moveToNext()) {
            final DocTranslation _item;
            _item = new DocTranslation();
            final Long _tmpId;
            // Same null handling as in getById: a NULL id stays null in the entity.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final String _tmpSrcPath;
            if (_cursor.isNull(_cursorIndexOfSrcPath)) {
              _tmpSrcPath = null;
            } else {
              _tmpSrcPath = _cursor.getString(_cursorIndexOfSrcPath);
            }
            _item.setSrcPath(_tmpSrcPath);
            final String _tmpDstUrl;
            if (_cursor.isNull(_cursorIndexOfDstUrl)) {
              _tmpDstUrl = null;
            } else {
              _tmpDstUrl = _cursor.getString(_cursorIndexOfDstUrl);
            }
            _item.setDstUrl(_tmpDstUrl);
            final String _tmpFormat;
            if (_cursor.isNull(_cursorIndexOfFormat)) {
              _tmpFormat = null;
            } else {
              _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
            }
            _item.setFormat(_tmpFormat);
            final String _tmpDstPath;
            if (_cursor.isNull(_cursorIndexOfDstPath)) {
              _tmpDstPath = null;
            } else {
              _tmpDstPath = _cursor.getString(_cursorIndexOfDstPath);
            }
            _item.setDstPath(_tmpDstPath);
            final String _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            _item.setTaskId(_tmpTaskId);
            final String _tmpSrcLang;
            if (_cursor.isNull(_cursorIndexOfSrcLang)) {
              _tmpSrcLang = null;
            } else {
              _tmpSrcLang = _cursor.getString(_cursorIndexOfSrcLang);
            }
            _item.setSrcLang(_tmpSrcLang);
            final String _tmpDstLang;
            if (_cursor.isNull(_cursorIndexOfDstLang)) {
              _tmpDstLang = null;
            } else {
              _tmpDstLang = _cursor.getString(_cursorIndexOfDstLang);
            }
            _item.setDstLang(_tmpDstLang);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final long _tmpEditTime;
            _tmpEditTime = _cursor.getLong(_cursorIndexOfEditTime);
            _item.setEditTime(_tmpEditTime);
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            _item.setSize(_tmpSize);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement stays acquired for the Flow's later
          // runs.
          _cursor.close();
        }
      }
    });
  }

  // Delegates to the interface's default implementation.
  @Override
  public void deleteByIdsClearingCache(final List<Long> ids) {
    DocTranslationDao.DefaultImpls.deleteByIdsClearingCache(this, ids);
  }

  @Override
  public void insert(final DocTranslation translation) {
    // The insert is committed only if setTransactionSuccessful is reached. If insert throws,
    // endTransaction rolls the insert back and the exception reaches the caller.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(translation);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Delegates to the interface's default implementation.
  @Override
  public void clearFiles(final Context context) {
    DocTranslationDao.DefaultImpls.clearFiles(this, context);
  }

  // Delegates to the interface's default implementation.
  @Override
  public void insertWithTime(final DocTranslation translation) {
    DocTranslationDao.DefaultImpls.insertWithTime(this, translation);
  }
}
