/*
 * Stores and reads translation records in the SQLite table Translate through Room, implementing
 * TranslateDao. Writes go through adapters built once in the constructor, which bind each
 * Translate field to a numbered placeholder. Each write runs in its own transaction, which commits
 * only if setTransactionSuccessful is reached before endTransaction. One-shot reads run a pooled
 * query, map each cursor row back into a Translate, and release the query in a finally block. The
 * Flow reads keep their bound query alive and rerun it whenever the Translate table changes. A
 * single shared IntSetConverters instance turns the favoriteGroups set into text and back.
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
 * Maps Translate objects to rows and back by column name, not position, so the mapping code does
 * not depend on the column order in the table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TranslateDaoImpl implements TranslateDao {
  // Database handle used by every adapter and query here; every transaction in this class begins
  // and ends on it.
  private final RoomDatabase __db;

  // Insertion adapter; the SQL from createQuery is compiled once by the adapter and reused for
  // later inserts.
  private final EntityInsertionAdapter<Translate> __insertionAdapterOfTranslate;

  // Used on the write side (fromIntSet) and the read side (toIntSet), so stored text and loaded
  // sets go through the same conversion.
  private final IntSetConverters __intSetConverters = new IntSetConverters();

  // Deletion adapter; it matches rows by id alone, so the other fields of the passed record do not
  // affect which row is removed.
  private final EntityDeletionOrUpdateAdapter<Translate> __deletionAdapterOfTranslate;

  // Update adapter that rewrites every column of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<Translate> __updateAdapterOfTranslate;

  // Reusable statement that deletes every row of the table with no condition.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TranslateDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Placeholder numbers in bind must follow the column order in the INSERT text: 1 is id, 2 to 6
    // are the text columns, 7 is createTime and 8 is favoriteGroups.
    this.__insertionAdapterOfTranslate = new EntityInsertionAdapter<Translate>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE makes a row with an existing id be replaced as a whole instead of
        // failing on the key conflict.
        return "INSERT OR REPLACE INTO `Translate` (`id`,`fromLang`,`toLang`,`source`,`target`,`targetTTS`,`createTime`,`favoriteGroups`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Translate entity) {
        // Id and createTime are primitives bound with bindLong, so they are never NULL. Each
        // string field is tested first because bindString does not accept null, so a null field is
        // stored as SQL NULL instead.
        statement.bindLong(1, entity.getId());
        if (entity.getFromLang() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFromLang());
        }
        if (entity.getToLang() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getToLang());
        }
        if (entity.getSource() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSource());
        }
        if (entity.getTarget() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTarget());
        }
        if (entity.getTargetTTS() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getTargetTTS());
        }
        statement.bindLong(7, entity.getCreateTime());
        final String _tmp;
        // The set is stored as the converter's text form; a null result from the converter becomes
        // a NULL column.
        _tmp = __intSetConverters.fromIntSet(entity.getFavoriteGroups());
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp);
        }
      }
    };
    this.__deletionAdapterOfTranslate = new EntityDeletionOrUpdateAdapter<Translate>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the id placeholder exists, which is why bind below reads nothing but getId.
        return "DELETE FROM `Translate` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Translate entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfTranslate = new EntityDeletionOrUpdateAdapter<Translate>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // UPDATE OR ABORT stops the statement on a constraint violation instead of replacing rows.
        // The id column is set to the same value it is matched on.
        return "UPDATE OR ABORT `Translate` SET `id` = ?,`fromLang` = ?,`toLang` = ?,`source` = ?,`target` = ?,`targetTTS` = ?,`createTime` = ?,`favoriteGroups` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Translate entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getFromLang() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFromLang());
        }
        if (entity.getToLang() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getToLang());
        }
        if (entity.getSource() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSource());
        }
        if (entity.getTarget() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTarget());
        }
        if (entity.getTargetTTS() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getTargetTTS());
        }
        statement.bindLong(7, entity.getCreateTime());
        final String _tmp;
        _tmp = __intSetConverters.fromIntSet(entity.getFavoriteGroups());
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp);
        }
        // The ninth placeholder feeds the WHERE clause and carries the same id as placeholder 1,
        // so the key never changes. An entity whose id has no row updates nothing and raises no
        // error.
        statement.bindLong(9, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so running this empties the whole table.
        final String _query = "delete from Translate";
        return _query;
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No converter has to be supplied from outside; the only one used is created in the
    // __intSetConverters field.
    return Collections.emptyList();
  }

  @Override
  public void insert(final Translate translate) {
    // Room check that this blocking call is not made from inside a coroutine-suspending
    // transaction, where it could deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Because of OR REPLACE, inserting a record whose id already exists overwrites that row
      // rather than throwing.
      __insertionAdapterOfTranslate.insert(translate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long saveAndGetId(final Translate translate) {
    // Delegates to the interface's default implementation.
    return TranslateDao.DefaultImpls.saveAndGetId(this, translate);
  }

  @Override
  public void delete(final Translate record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Removes the row with the record's id. If no such row exists, nothing changes and no error
      // is raised.
      __deletionAdapterOfTranslate.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Translate... translate) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities are updated inside one transaction. If any update throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the updates already made
      // in this call.
      __updateAdapterOfTranslate.handleMultiple(translate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByIds(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    // Builds one placeholder per id. For example, ids [4, 9] give "delete from Translate where id
    // in (?,?)". An empty list appends no placeholders and produces "in ()".
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from Translate where id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled on each call because the SQL text changes with the number of ids.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null element is bound as NULL. An IN comparison against NULL is never true, so that
      // element removes no row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The transaction starts only after the statement is compiled and bound, so only the delete
    // itself runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int count() {
    final String _sql = "select count(*) from Translate";
    // Takes a query object from Room's shared pool. The release in finally returns it even if
    // reading the cursor throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always yields one row. The fallback to 0 only covers a cursor that unexpectedly
      // has no row.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countByGroup(final int groupId) {
    // Wraps the stored text in commas and looks for the id between commas, so whole numbers match
    // and partial numbers do not. Example: stored "3,12" becomes ",3,12,", which matches pattern
    // "%,12,%" for group 12 but not "%,1,%" for group 1. A NULL favoriteGroups makes the whole
    // expression NULL, so that row is not counted.
    final String _sql = "select count(*) from Translate where ',' || favoriteGroups || ',' like '%,' || ? || ',%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same result as count when the query returns no row: 0.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Translate getById(final long id) {
    // Looks up a single record by id.
    final String _sql = "select * from Translate where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are found by name, and getColumnIndexOrThrow throws if a column is missing,
      // so a schema without any of these eight columns fails here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFromLang = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLang");
      final int _cursorIndexOfToLang = CursorUtil.getColumnIndexOrThrow(_cursor, "toLang");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfTargetTTS = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTTS");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfFavoriteGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteGroups");
      final Translate _result;
      // Only the first row is read. When no row has this id, the method returns null instead of
      // throwing.
      if (_cursor.moveToFirst()) {
        _result = new Translate();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfFromLang)) {
          _result.setFromLang(null);
        } else {
          _result.setFromLang(_cursor.getString(_cursorIndexOfFromLang));
        }
        if (_cursor.isNull(_cursorIndexOfToLang)) {
          _result.setToLang(null);
        } else {
          _result.setToLang(_cursor.getString(_cursorIndexOfToLang));
        }
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _result.setSource(null);
        } else {
          _result.setSource(_cursor.getString(_cursorIndexOfSource));
        }
        if (_cursor.isNull(_cursorIndexOfTarget)) {
          _result.setTarget(null);
        } else {
          _result.setTarget(_cursor.getString(_cursorIndexOfTarget));
        }
        if (_cursor.isNull(_cursorIndexOfTargetTTS)) {
          _result.setTargetTTS(null);
        } else {
          _result.setTargetTTS(_cursor.getString(_cursorIndexOfTargetTTS));
        }
        // createTime is read with getLong, so a NULL stored there comes back as 0.
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfFavoriteGroups)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFavoriteGroups);
        }
        // The converter receives null when the column is NULL, so what an empty group set looks
        // like after loading depends on toIntSet.
        _result.setFavoriteGroups(__intSetConverters.toIntSet(_tmp));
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
  public List<Translate> getPage(final int offset) {
    // The argument is bound as the row offset exactly as given. With the fixed limit of 50,
    // offset 2 skips the two newest rows and returns rows 3 to 52. Rows with equal createTime
    // have no fixed order, so they can shift between calls.
    final String _sql = "select * from Translate order by createTime desc limit 50 offset ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFromLang = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLang");
      final int _cursorIndexOfToLang = CursorUtil.getColumnIndexOrThrow(_cursor, "toLang");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfTargetTTS = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTTS");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfFavoriteGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteGroups");
      // The list is sized to the cursor's row count, which is at most 50 here because of the
      // LIMIT.
      final List<Translate> _result = new ArrayList<Translate>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Translate _item;
        _item = new Translate();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfFromLang)) {
          _item.setFromLang(null);
        } else {
          _item.setFromLang(_cursor.getString(_cursorIndexOfFromLang));
        }
        if (_cursor.isNull(_cursorIndexOfToLang)) {
          _item.setToLang(null);
        } else {
          _item.setToLang(_cursor.getString(_cursorIndexOfToLang));
        }
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _item.setSource(null);
        } else {
          _item.setSource(_cursor.getString(_cursorIndexOfSource));
        }
        if (_cursor.isNull(_cursorIndexOfTarget)) {
          _item.setTarget(null);
        } else {
          _item.setTarget(_cursor.getString(_cursorIndexOfTarget));
        }
        if (_cursor.isNull(_cursorIndexOfTargetTTS)) {
          _item.setTargetTTS(null);
        } else {
          _item.setTargetTTS(_cursor.getString(_cursorIndexOfTargetTTS));
        }
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfFavoriteGroups)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFavoriteGroups);
        }
        _item.setFavoriteGroups(__intSetConverters.toIntSet(_tmp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flow<List<Translate>> getByGroup(final int groupId) {
    // Uses the same comma-wrapped match as countByGroup, returning the matching rows newest first.
    final String _sql = "select * from Translate where ',' || favoriteGroups || ',' like '%,' || ? || ',%' order by createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    // createFlow watches the Translate table and reruns call each time that table is written,
    // emitting a fresh list. The false flag means each rerun is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"Translate"}, new Callable<List<Translate>>() {
      @Override
      @NonNull
      public List<Translate> call() throws Exception {
        // The same bound query object is reused on every rerun, so it is not released here the way
        // the one-shot reads release theirs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFromLang = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLang");
          final int _cursorIndexOfToLang = CursorUtil.getColumnIndexOrThrow(_cursor, "toLang");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
          final int _cursorIndexOfTargetTTS = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTTS");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfFavoriteGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteGroups");
          final List<Translate> _result = new ArrayList<Translate>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Translate _item;
            _item = new Translate();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            if (_cursor.isNull(_cursorIndexOfFromLang)) {
              _item.setFromLang(null);
            } else {
              _item.setFromLang(_cursor.getString(_cursorIndexOfFromLang));
            }
            if (_cursor.isNull(_cursorIndexOfToLang)) {
              _item.setToLang(null);
            } else {
              _item.setToLang(_cursor.getString(_cursorIndexOfToLang));
            }
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _item.setSource(null);
            } else {
              _item.setSource(_cursor.getString(_cursorIndexOfSource));
            }
            if (_cursor.isNull(_cursorIndexOfTarget)) {
              _item.setTarget(null);
            } else {
              _item.setTarget(_cursor.getString(_cursorIndexOfTarget));
            }
            if (_cursor.isNull(_cursorIndexOfTargetTTS)) {
              _item.setTargetTTS(null);
            } else {
              _item.setTargetTTS(_cursor.getString(_cursorIndexOfTargetTTS));
            }
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFavoriteGroups)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFavoriteGroups);
            }
            _item.setFavoriteGroups(__intSetConverters.toIntSet(_tmp));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query object only when this Callable is garbage collected, because the
      // flow may rerun it at any time until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<Translate>> getRecent(final int limit) {
    // Newest first. In SQLite a negative limit means no upper bound and a limit of 0 returns no
    // rows, so the emitted list is empty for 0.
    final String _sql = "select * from Translate order by createTime desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"Translate"}, new Callable<List<Translate>>() {
      @Override
      @NonNull
      public List<Translate> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFromLang = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLang");
          final int _cursorIndexOfToLang = CursorUtil.getColumnIndexOrThrow(_cursor, "toLang");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
          final int _cursorIndexOfTargetTTS = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTTS");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfFavoriteGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteGroups");
          final List<Translate> _result = new ArrayList<Translate>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Translate _item;
            _item = new Translate();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            if (_cursor.isNull(_cursorIndexOfFromLang)) {
              _item.setFromLang(null);
            } else {
              _item.setFromLang(_cursor.getString(_cursorIndexOfFromLang));
            }
            if (_cursor.isNull(_cursorIndexOfToLang)) {
              _item.setToLang(null);
            } else {
              _item.setToLang(_cursor.getString(_cursorIndexOfToLang));
            }
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _item.setSource(null);
            } else {
              _item.setSource(_cursor.getString(_cursorIndexOfSource));
            }
            if (_cursor.isNull(_cursorIndexOfTarget)) {
              _item.setTarget(null);
            } else {
              _item.setTarget(_cursor.getString(_cursorIndexOfTarget));
            }
            if (_cursor.isNull(_cursorIndexOfTargetTTS)) {
              _item.setTargetTTS(null);
            } else {
              _item.setTargetTTS(_cursor.getString(_cursorIndexOfTargetTTS));
            }
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFavoriteGroups)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFavoriteGroups);
            }
            _item.setFavoriteGroups(__intSetConverters.toIntSet(_tmp));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<Translate>> homeList(final int limit) {
    // Without desc this orders by createTime ascending, so the list starts with the oldest
    // records, unlike getRecent. Rows with equal createTime have no fixed order.
    final String _sql = "select * from Translate order by createTime limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    // Like the other flows, this emits a new list after each write to the Translate table, using
    // the limit bound once when the flow was created.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"Translate"}, new Callable<List<Translate>>() {
      @Override
      @NonNull
      public List<Translate> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFromLang = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLang");
          final int _cursorIndexOfToLang = CursorUtil.getColumnIndexOrThrow(_cursor, "toLang");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
          final int _cursorIndexOfTargetTTS = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTTS");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfFavoriteGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteGroups");
          final List<Translate> _result = new ArrayList<Translate>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Translate _item;
            _item = new Translate();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            if (_cursor.isNull(_cursorIndexOfFromLang)) {
              _item.setFromLang(null);
            } else {
              _item.setFromLang(_cursor.getString(_cursorIndexOfFromLang));
            }
            if (_cursor.isNull(_cursorIndexOfToLang)) {
              _item.setToLang(null);
            } else {
              _item.setToLang(_cursor.getString(_cursorIndexOfToLang));
            }
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _item.setSource(null);
            } else {
              _item.setSource(_cursor.getString(_cursorIndexOfSource));
            }
            if (_cursor.isNull(_cursorIndexOfTarget)) {
              _item.setTarget(null);
            } else {
              _item.setTarget(_cursor.getString(_cursorIndexOfTarget));
            }
            if (_cursor.isNull(_cursorIndexOfTargetTTS)) {
              _item.setTargetTTS(null);
            } else {
              _item.setTargetTTS(_cursor.getString(_cursorIndexOfTargetTTS));
            }
            // As in the other readers, a NULL createTime comes back as 0 from getLong.
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFavoriteGroups)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFavoriteGroups);
            }
            _item.setFavoriteGroups(__intSetConverters.toIntSet(_tmp));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the query only once the flow's Callable is no longer referenced. Until then the
        // object stays out of the pool.
        _statement.release();
      }
    });
  }
}
