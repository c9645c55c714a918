/*
 * Persists Translate7 records and serves them as one-shot lookups or as Flows of lists. Writes go
 * through adapters that bind fourteen columns in one fixed order, turning favoriteGroups into text
 * through the shared __intSetConverters, and each write commits only if nothing threw before
 * setTransactionSuccessful. Every read maps cursor rows back by column name, checks each nullable
 * column for NULL, and passes favoriteGroups through the same converter. Flow queries bind their
 * parameters once, hand a callable over the Translate7 table to CoroutinesRoom.createFlow, and
 * give the statement back to the pool only when that callable is finalized.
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
 * This is the Room implementation of Translate7Dao over the Translate7 table. Blocking methods run
 * on the caller's thread. Methods that return a Flow re-query whenever Translate7 changes. Methods
 * that call DefaultImpls use the interface's default bodies instead of SQL of their own.
 */
public final class Translate7DaoImpl implements Translate7Dao {
  private final RoomDatabase __db;

  /**
   * Writes all fourteen columns with INSERT OR REPLACE. The insert method drives it.
   */
  private final EntityInsertionAdapter<Translate7> __insertionAdapterOfTranslate7;

  private final EntityDeletionOrUpdateAdapter<Translate7> __deletionAdapterOfTranslate7;

  /**
   * Rewrites every column of the row matched by id. The varargs update drives it through
   * handleMultiple.
   */
  private final EntityDeletionOrUpdateAdapter<Translate7> __updateAdapterOfTranslate7;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Each DAO holds one converter instance. The write adapters and every read path share it, so a
   * set written here is read back through the same conversion.
   */
  private final IntSetConverters __intSetConverters = new IntSetConverters();

  /**
   * The adapters and the shared statement are created once here and keep this __db for every later
   * call.
   */
  public Translate7DaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTranslate7 = new EntityInsertionAdapter<Translate7>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means inserting an entity whose id already exists deletes the old row and
        // writes this one in its place, rather than failing. The column order here must match the
        // bind indices below one for one.
        return "INSERT OR REPLACE INTO `Translate7` (`id`,`type`,`man`,`fromLang`,`toLang`,`fromLangStr`,`toLangStr`,`parentId`,`source`,`phraseTarget`,`targetTTS`,`createTime`,`oldText`,`favoriteGroups`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Translate7 entity) {
        // The bind indices follow the column list of the insert query: 1 is id, 12 is createTime,
        // and 14 is favoriteGroups.
        statement.bindLong(1, entity.getId());
        // type and man are primitive ints, bound directly with no NULL branch.
        statement.bindLong(2, entity.getType());
        statement.bindLong(3, entity.getMan());
        // Each nullable text column binds NULL when its field is null. Absent values are therefore
        // stored as SQL NULL, and the isNull checks in the read paths turn them back into null.
        if (entity.getFromLang() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFromLang());
        }
        if (entity.getToLang() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getToLang());
        }
        if (entity.getFromLangStr() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getFromLangStr());
        }
        if (entity.getToLangStr() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getToLangStr());
        }
        // parentId is a boxed Long, so a missing parent is stored as NULL rather than as a number.
        if (entity.getParentId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getParentId());
        }
        if (entity.getSource() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSource());
        }
        if (entity.getPhraseTarget() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getPhraseTarget());
        }
        if (entity.getTargetTTS() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getTargetTTS());
        }
        // createTime is always bound as a number. Every time-ordered query sorts on this column.
        statement.bindLong(12, entity.getCreateTime());
        if (entity.getOldText() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getOldText());
        }
        // The set is stored as the converter's string form. When the converter returns null, the
        // column is written as NULL, and getByGroup and countByGroup will then never match that
        // row.
        final String _tmp = __intSetConverters.fromIntSet(entity.getFavoriteGroups());
        if (_tmp == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp);
        }
      }
    };
    // The row to delete is found by id alone. The entity's other fields are ignored.
    this.__deletionAdapterOfTranslate7 = new EntityDeletionOrUpdateAdapter<Translate7>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `Translate7` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Translate7 entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfTranslate7 = new EntityDeletionOrUpdateAdapter<Translate7>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The id is bound twice. Parameter 1 rewrites the id column, and parameter 15 is the WHERE
        // key that finds the row. Both come from getId(), so an update never moves a row to a new
        // id. OR ABORT makes a constraint violation fail the statement and throw.
        return "UPDATE OR ABORT `Translate7` SET `id` = ?,`type` = ?,`man` = ?,`fromLang` = ?,`toLang` = ?,`fromLangStr` = ?,`toLangStr` = ?,`parentId` = ?,`source` = ?,`phraseTarget` = ?,`targetTTS` = ?,`createTime` = ?,`oldText` = ?,`favoriteGroups` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Translate7 entity) {
        // Parameters 1 to 14 repeat the insert binding exactly. A change to one column's binding
        // has to be made in both adapters, or updates and inserts will disagree.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getType());
        statement.bindLong(3, entity.getMan());
        if (entity.getFromLang() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFromLang());
        }
        if (entity.getToLang() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getToLang());
        }
        if (entity.getFromLangStr() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getFromLangStr());
        }
        if (entity.getToLangStr() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getToLangStr());
        }
        if (entity.getParentId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getParentId());
        }
        if (entity.getSource() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSource());
        }
        if (entity.getPhraseTarget() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getPhraseTarget());
        }
        if (entity.getTargetTTS() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getTargetTTS());
        }
        statement.bindLong(12, entity.getCreateTime());
        if (entity.getOldText() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getOldText());
        }
        // Goes through the same converter instance as the insert adapter, so an updated set is
        // stored in the same text form as an inserted one.
        final String _tmp = __intSetConverters.fromIntSet(entity.getFavoriteGroups());
        if (_tmp == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp);
        }
        // This is the key for the WHERE clause. It must stay the last parameter, matching the
        // final ? in the update query.
        statement.bindLong(15, entity.getId());
      }
    };
    // This is one compiled statement that removes every row. Sharing it lets repeated calls reuse
    // the compiled statement instead of preparing it again.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "delete from Translate7";
        return _query;
      }
    };
  }

  /**
   * This returns an empty list, because the only converter used is the instance created in this
   * class.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Deletes every row whose id is in the list, in one transaction. The SQL is built with exactly
   * one placeholder per element, so the bind loop below must walk the same list in the same order.
   * A very long list can exceed SQLite's limit on bound parameters.
   */
  @Override
  public void deleteByIds(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from Translate7 where id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled per call because the placeholder count follows the list. For ids [5, 8, 13] the SQL
    // ends in "id in (?,?,?)", and 5, 8 and 13 bind at 1, 2 and 3.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null id binds NULL. NULL never equals any id under IN, so a null entry deletes nothing
      // and does not disturb the other matches.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The statement is compiled and bound before the transaction opens. Only the execution runs
    // inside it, so a failure leaves the table unchanged.
    __db.beginTransaction();
    try {
      // The affected-row count is not returned, so a caller cannot tell how many of the ids
      // matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Translate7 getById(final long id) {
    // The result is null when no row has this id, so callers must handle a missing record.
    final String _sql = "select * from Translate7 where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Blocking queries throw here if the calling thread is inside a suspending Room transaction,
    // instead of risking a deadlock on the connection.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the query's * must still produce every one of these
      // names. A missing column throws instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMan = CursorUtil.getColumnIndexOrThrow(_cursor, "man");
      final int _cursorIndexOfFromLang = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLang");
      final int _cursorIndexOfToLang = CursorUtil.getColumnIndexOrThrow(_cursor, "toLang");
      final int _cursorIndexOfFromLangStr = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLangStr");
      final int _cursorIndexOfToLangStr = CursorUtil.getColumnIndexOrThrow(_cursor, "toLangStr");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfPhraseTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseTarget");
      final int _cursorIndexOfTargetTTS = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTTS");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfOldText = CursorUtil.getColumnIndexOrThrow(_cursor, "oldText");
      final int _cursorIndexOfFavoriteGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteGroups");
      final Translate7 _result;
      // Only the first row is used. Since id is the key, at most one row can match anyway.
      if (_cursor.moveToFirst()) {
        _result = new Translate7();
        // id, type, man and createTime are read without a null check, so these columns are
        // expected never to hold NULL.
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setType(_cursor.getInt(_cursorIndexOfType));
        _result.setMan(_cursor.getInt(_cursorIndexOfMan));
        // Nullable columns are checked before reading, so a stored NULL comes back as null.
        // Otherwise getString or getLong would return whatever the cursor yields for NULL.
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
        if (_cursor.isNull(_cursorIndexOfFromLangStr)) {
          _result.setFromLangStr(null);
        } else {
          _result.setFromLangStr(_cursor.getString(_cursorIndexOfFromLangStr));
        }
        if (_cursor.isNull(_cursorIndexOfToLangStr)) {
          _result.setToLangStr(null);
        } else {
          _result.setToLangStr(_cursor.getString(_cursorIndexOfToLangStr));
        }
        // parentId is a boxed Long. Without this check, a NULL parent would arrive as a number
        // instead of null.
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _result.setParentId(null);
        } else {
          _result.setParentId(_cursor.getLong(_cursorIndexOfParentId));
        }
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _result.setSource(null);
        } else {
          _result.setSource(_cursor.getString(_cursorIndexOfSource));
        }
        if (_cursor.isNull(_cursorIndexOfPhraseTarget)) {
          _result.setPhraseTarget(null);
        } else {
          _result.setPhraseTarget(_cursor.getString(_cursorIndexOfPhraseTarget));
        }
        if (_cursor.isNull(_cursorIndexOfTargetTTS)) {
          _result.setTargetTTS(null);
        } else {
          _result.setTargetTTS(_cursor.getString(_cursorIndexOfTargetTTS));
        }
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        if (_cursor.isNull(_cursorIndexOfOldText)) {
          _result.setOldText(null);
        } else {
          _result.setOldText(_cursor.getString(_cursorIndexOfOldText));
        }
        // A NULL favoriteGroups is passed to the converter as null. The converter alone decides
        // what set, if any, that becomes.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfFavoriteGroups)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFavoriteGroups);
        }
        // The converter's result is stored as it is, including whatever it returns for a null
        // input.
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
  public Flow<List<Translate7>> getByGroup(final int groupId) {
    // Wrapping the stored value in commas turns the pattern into a whole-id match, assuming
    // favoriteGroups holds comma-separated ids. For example, "3,12" becomes ",3,12,", which
    // matches group 12 as '%,12,%' and group 3 as '%,3,%', but not group 1, because ",1," never
    // appears. Without the outer commas, the first and last ids in the list could not match.
    final String _sql = "select * from Translate7 where ',' || favoriteGroups || ',' like '%,' || ? || ',%' order by createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // groupId is bound as an integer. SQLite turns it into text for the || concatenation, so group
    // 12 yields the pattern '%,12,%'.
    _statement.bindLong(_argIndex, groupId);
    // The statement is held for the lifetime of the flow rather than released after one query. The
    // callable re-runs every time the Translate7 table is invalidated, and each run needs the same
    // bound statement.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"Translate7"}, new Callable<List<Translate7>>() {
      @Override
      @NonNull
      public List<Translate7> call() throws Exception {
        // Every emission reads the full matching set again, newest createTime first. Rows that
        // join or leave the group show up on the next change to the table.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved once per emission, before the row loop, and reused for
          // every row.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMan = CursorUtil.getColumnIndexOrThrow(_cursor, "man");
          final int _cursorIndexOfFromLang = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLang");
          final int _cursorIndexOfToLang = CursorUtil.getColumnIndexOrThrow(_cursor, "toLang");
          final int _cursorIndexOfFromLangStr = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLangStr");
          final int _cursorIndexOfToLangStr = CursorUtil.getColumnIndexOrThrow(_cursor, "toLangStr");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfPhraseTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseTarget");
          final int _cursorIndexOfTargetTTS = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTTS");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfOldText = CursorUtil.getColumnIndexOrThrow(_cursor, "oldText");
          final int _cursorIndexOfFavoriteGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteGroups");
          // The list is presized to the row count, so filling it never reallocates.
          final List<Translate7> _result = new ArrayList<Translate7>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Translate7 _item;
            _item = new Translate7();
            // Each row is mapped field for field as in getById, but for every row rather than only
            // the first.
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setType(_cursor.getInt(_cursorIndexOfType));
            _item.setMan(_cursor.getInt(_cursorIndexOfMan));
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
            if (_cursor.isNull(_cursorIndexOfFromLangStr)) {
              _item.setFromLangStr(null);
            } else {
              _item.setFromLangStr(_cursor.getString(_cursorIndexOfFromLangStr));
            }
            if (_cursor.isNull(_cursorIndexOfToLangStr)) {
              _item.setToLangStr(null);
            } else {
              _item.setToLangStr(_cursor.getString(_cursorIndexOfToLangStr));
            }
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _item.setParentId(null);
            } else {
              _item.setParentId(_cursor.getLong(_cursorIndexOfParentId));
            }
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _item.setSource(null);
            } else {
              _item.setSource(_cursor.getString(_cursorIndexOfSource));
            }
            if (_cursor.isNull(_cursorIndexOfPhraseTarget)) {
              _item.setPhraseTarget(null);
            } else {
              _item.setPhraseTarget(_cursor.getString(_cursorIndexOfPhraseTarget));
            }
            if (_cursor.isNull(_cursorIndexOfTargetTTS)) {
              _item.setTargetTTS(null);
            } else {
              _item.setTargetTTS(_cursor.getString(_cursorIndexOfTargetTTS));
            }
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            if (_cursor.isNull(_cursorIndexOfOldText)) {
              _item.setOldText(null);
            } else {
              _item.setOldText(_cursor.getString(_cursorIndexOfOldText));
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFavoriteGroups)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFavoriteGroups);
            }
            // Each row goes through the same converter instance that the write adapters use.
            _item.setFavoriteGroups(__intSetConverters.toIntSet(_tmp));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run. Closing or releasing the statement here would break
          // the next re-query of the flow.
          _cursor.close();
        }
      }

      // The statement can only go back to the pool once the callable itself is unreachable,
      // because every later emission reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns how many rows belong to the group. The fallback of 0 only applies if the cursor has no
   * row. A count query normally yields exactly one row, and its value is read from column 0.
   */
  @Override
  public int countByGroup(final int groupId) {
    // This uses the same comma-wrapped whole-id match as getByGroup, so the count and that list
    // always agree on which rows belong to a group. A row whose favoriteGroups is NULL
    // concatenates to NULL and is never counted.
    final String _sql = "select count(*) from Translate7 where ',' || favoriteGroups || ',' like '%,' || ? || ',%' order by createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    // This is a blocking count, unlike getByGroup, so it runs on the caller's thread and must not
    // be called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released right after the single read, unlike the Flow queries, which
      // keep theirs alive.
      _statement.release();
    }
  }

  // Delegates to the default implementation declared in the Kotlin interface.
  @Override
  public Flow<List<Translate7>> getType7Records() {
    return Translate7Dao.DefaultImpls.getType7Records(this);
  }

  @Override
  public Flow<List<Translate7>> getType3Records() {
    // Runs the interface's default body with this DAO as the receiver, so that body can call the
    // query methods defined in this class.
    return Translate7Dao.DefaultImpls.getType3Records(this);
  }

  @Override
  public Flow<List<Translate7>> getActive() {
    // A row is returned only when its source text contains "status":1, its type is neither 4 nor
    // 5, and man equals 1. The result is ordered newest first. The statement has no parameters, so
    // acquire is given a count of 0.
    final String _sql = "SELECT * FROM Translate7 WHERE source LIKE '%\"status\":1%' AND type != 4 AND type != 5 AND man == 1 ORDER BY createTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"Translate7"}, new Callable<List<Translate7>>() {
      @Override
      @NonNull
      public List<Translate7> call() throws Exception {
        // Re-runs with the same parameterless statement each time Translate7 is invalidated.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMan = CursorUtil.getColumnIndexOrThrow(_cursor, "man");
          final int _cursorIndexOfFromLang = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLang");
          final int _cursorIndexOfToLang = CursorUtil.getColumnIndexOrThrow(_cursor, "toLang");
          final int _cursorIndexOfFromLangStr = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLangStr");
          final int _cursorIndexOfToLangStr = CursorUtil.getColumnIndexOrThrow(_cursor, "toLangStr");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfPhraseTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseTarget");
          final int _cursorIndexOfTargetTTS = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTTS");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfOldText = CursorUtil.getColumnIndexOrThrow(_cursor, "oldText");
          final int _cursorIndexOfFavoriteGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteGroups");
          final List<Translate7> _result = new ArrayList<Translate7>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Translate7 _item;
            _item = new Translate7();
            // Mapping matches getById for every returned row.
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setType(_cursor.getInt(_cursorIndexOfType));
            _item.setMan(_cursor.getInt(_cursorIndexOfMan));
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
            if (_cursor.isNull(_cursorIndexOfFromLangStr)) {
              _item.setFromLangStr(null);
            } else {
              _item.setFromLangStr(_cursor.getString(_cursorIndexOfFromLangStr));
            }
            if (_cursor.isNull(_cursorIndexOfToLangStr)) {
              _item.setToLangStr(null);
            } else {
              _item.setToLangStr(_cursor.getString(_cursorIndexOfToLangStr));
            }
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _item.setParentId(null);
            } else {
              _item.setParentId(_cursor.getLong(_cursorIndexOfParentId));
            }
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _item.setSource(null);
            } else {
              _item.setSource(_cursor.getString(_cursorIndexOfSource));
            }
            if (_cursor.isNull(_cursorIndexOfPhraseTarget)) {
              _item.setPhraseTarget(null);
            } else {
              _item.setPhraseTarget(_cursor.getString(_cursorIndexOfPhraseTarget));
            }
            if (_cursor.isNull(_cursorIndexOfTargetTTS)) {
              _item.setTargetTTS(null);
            } else {
              _item.setTargetTTS(_cursor.getString(_cursorIndexOfTargetTTS));
            }
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            if (_cursor.isNull(_cursorIndexOfOldText)) {
              _item.setOldText(null);
            } else {
              _item.setOldText(_cursor.getString(_cursorIndexOfOldText));
            }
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
        // Returned to the pool only once the callable is finalized, because every re-query reuses
        // it.
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<Translate7>> getByTypes(final List<Integer> typeList) {
    // For typeList [1, 2, 3] the SQL starts "SELECT * FROM Translate7 WHERE type IN (?,?,?)", and
    // 1, 2 and 3 bind at indices 1 to 3 in list order.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM Translate7 WHERE type IN (");
    final int _inputSize = typeList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The source filter is a plain text match on the stored string, not a parse. The row's source
    // must literally contain "status":1 to be returned.
    _stringBuilder.append(") AND source LIKE '%\"status\":1%' AND man == 1 ORDER BY createTime DESC");
    final String _sql = _stringBuilder.toString();
    // The pooled query is sized to the number of types, giving one argument slot per placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (Integer _item : typeList) {
      // A null type binds NULL, which matches no row under IN, so it neither adds nor drops
      // results.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The bound type list is fixed for the life of this flow. Querying a different set of types
    // needs a new call, and with it a new flow.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"Translate7"}, new Callable<List<Translate7>>() {
      @Override
      @NonNull
      public List<Translate7> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMan = CursorUtil.getColumnIndexOrThrow(_cursor, "man");
          final int _cursorIndexOfFromLang = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLang");
          final int _cursorIndexOfToLang = CursorUtil.getColumnIndexOrThrow(_cursor, "toLang");
          final int _cursorIndexOfFromLangStr = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLangStr");
          final int _cursorIndexOfToLangStr = CursorUtil.getColumnIndexOrThrow(_cursor, "toLangStr");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfPhraseTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseTarget");
          final int _cursorIndexOfTargetTTS = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTTS");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfOldText = CursorUtil.getColumnIndexOrThrow(_cursor, "oldText");
          final int _cursorIndexOfFavoriteGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteGroups");
          final List<Translate7> _result = new ArrayList<Translate7>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Translate7 _item_1;
            _item_1 = new Translate7();
            // _item_1 is the per-row entity. Its mapping is the same as in getById.
            _item_1.setId(_cursor.getLong(_cursorIndexOfId));
            _item_1.setType(_cursor.getInt(_cursorIndexOfType));
            _item_1.setMan(_cursor.getInt(_cursorIndexOfMan));
            if (_cursor.isNull(_cursorIndexOfFromLang)) {
              _item_1.setFromLang(null);
            } else {
              _item_1.setFromLang(_cursor.getString(_cursorIndexOfFromLang));
            }
            if (_cursor.isNull(_cursorIndexOfToLang)) {
              _item_1.setToLang(null);
            } else {
              _item_1.setToLang(_cursor.getString(_cursorIndexOfToLang));
            }
            if (_cursor.isNull(_cursorIndexOfFromLangStr)) {
              _item_1.setFromLangStr(null);
            } else {
              _item_1.setFromLangStr(_cursor.getString(_cursorIndexOfFromLangStr));
            }
            if (_cursor.isNull(_cursorIndexOfToLangStr)) {
              _item_1.setToLangStr(null);
            } else {
              _item_1.setToLangStr(_cursor.getString(_cursorIndexOfToLangStr));
            }
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _item_1.setParentId(null);
            } else {
              _item_1.setParentId(_cursor.getLong(_cursorIndexOfParentId));
            }
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _item_1.setSource(null);
            } else {
              _item_1.setSource(_cursor.getString(_cursorIndexOfSource));
            }
            if (_cursor.isNull(_cursorIndexOfPhraseTarget)) {
              _item_1.setPhraseTarget(null);
            } else {
              _item_1.setPhraseTarget(_cursor.getString(_cursorIndexOfPhraseTarget));
            }
            if (_cursor.isNull(_cursorIndexOfTargetTTS)) {
              _item_1.setTargetTTS(null);
            } else {
              _item_1.setTargetTTS(_cursor.getString(_cursorIndexOfTargetTTS));
            }
            _item_1.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            if (_cursor.isNull(_cursorIndexOfOldText)) {
              _item_1.setOldText(null);
            } else {
              _item_1.setOldText(_cursor.getString(_cursorIndexOfOldText));
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFavoriteGroups)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFavoriteGroups);
            }
            _item_1.setFavoriteGroups(__intSetConverters.toIntSet(_tmp));
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only once the callable is finalized, since every later emission queries the
        // same bound types again.
        _statement.release();
      }
    });
  }

  /**
   * The single insert runs inside its own transaction, so a failure leaves no partial row.
   */
  @Override
  public void insert(final Translate7 record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One entity per call. No id is returned or written back onto record.
      __insertionAdapterOfTranslate7.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long saveAndGetId(final Translate7 translate) {
    // The long result comes entirely from the interface's default body. No SQL in this class
    // returns an id.
    return Translate7Dao.DefaultImpls.saveAndGetId(this, translate);
  }

  @Override
  public Flow<List<Translate7>> getType1And2Records() {
    // Delegates to the interface's default body with this DAO as the receiver.
    return Translate7Dao.DefaultImpls.getType1And2Records(this);
  }

  /**
   * Every entity is updated in one transaction. If any update throws, setTransactionSuccessful is
   * skipped and endTransaction rolls back all of them. Entities whose id matches no row are left
   * unchanged, and no row is inserted for them.
   */
  @Override
  public void update(final Translate7... translate) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update statement once per entity, in array order, all inside this
      // single transaction.
      __updateAdapterOfTranslate7.handleMultiple(translate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flow<List<Translate7>> getType0And6Records() {
    // Delegates to the interface's default body with this DAO as the receiver.
    return Translate7Dao.DefaultImpls.getType0And6Records(this);
  }

  @Override
  public Flow<List<Translate7>> getActiveRecords() {
    // Delegates to the interface's default body with this DAO as the receiver.
    return Translate7Dao.DefaultImpls.getActiveRecords(this);
  }

  @Override
  public Flow<List<Translate7>> homeList(final int limit, final long time) {
    // Oldest first, strictly after time. With time 1000, limit 3 and createTimes 900, 1100, 1200,
    // 1300, 1400, the list is 1100, 1200, 1300. A negative limit removes the cap in SQLite.
    final String _sql = "select * from Translate7 where createTime > ? order by createTime limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Binding order follows the ? marks in the SQL: time first, then limit.
    _statement.bindLong(1, time);
    _statement.bindLong(2, limit);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"Translate7"}, new Callable<List<Translate7>>() {
      @Override
      @NonNull
      public List<Translate7> call() throws Exception {
        // Every emission reruns the filter with the same time and limit, so newer rows can push
        // older ones out of the capped list.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are found once per emission and then used for every row.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMan = CursorUtil.getColumnIndexOrThrow(_cursor, "man");
          final int _cursorIndexOfFromLang = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLang");
          final int _cursorIndexOfToLang = CursorUtil.getColumnIndexOrThrow(_cursor, "toLang");
          final int _cursorIndexOfFromLangStr = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLangStr");
          final int _cursorIndexOfToLangStr = CursorUtil.getColumnIndexOrThrow(_cursor, "toLangStr");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfPhraseTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseTarget");
          final int _cursorIndexOfTargetTTS = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTTS");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfOldText = CursorUtil.getColumnIndexOrThrow(_cursor, "oldText");
          final int _cursorIndexOfFavoriteGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteGroups");
          final List<Translate7> _result = new ArrayList<Translate7>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Translate7 _item;
            _item = new Translate7();
            // Each row is mapped as in getById.
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setType(_cursor.getInt(_cursorIndexOfType));
            _item.setMan(_cursor.getInt(_cursorIndexOfMan));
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
            if (_cursor.isNull(_cursorIndexOfFromLangStr)) {
              _item.setFromLangStr(null);
            } else {
              _item.setFromLangStr(_cursor.getString(_cursorIndexOfFromLangStr));
            }
            if (_cursor.isNull(_cursorIndexOfToLangStr)) {
              _item.setToLangStr(null);
            } else {
              _item.setToLangStr(_cursor.getString(_cursorIndexOfToLangStr));
            }
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _item.setParentId(null);
            } else {
              _item.setParentId(_cursor.getLong(_cursorIndexOfParentId));
            }
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _item.setSource(null);
            } else {
              _item.setSource(_cursor.getString(_cursorIndexOfSource));
            }
            if (_cursor.isNull(_cursorIndexOfPhraseTarget)) {
              _item.setPhraseTarget(null);
            } else {
              _item.setPhraseTarget(_cursor.getString(_cursorIndexOfPhraseTarget));
            }
            if (_cursor.isNull(_cursorIndexOfTargetTTS)) {
              _item.setTargetTTS(null);
            } else {
              _item.setTargetTTS(_cursor.getString(_cursorIndexOfTargetTTS));
            }
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            if (_cursor.isNull(_cursorIndexOfOldText)) {
              _item.setOldText(null);
            } else {
              _item.setOldText(_cursor.getString(_cursorIndexOfOldText));
            }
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
        // Released only once the callable is finalized, since each emission reuses the bound time
        // and limit.
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<Translate7>> selectRecentlyByLessThanId(final int limit, final long id) {
    // The inner query takes the limit highest ids below the given id, and the outer query re-sorts
    // them in ascending order. With id 10, limit 3 and ids 1 to 12, the inner query yields 9, 8, 7
    // and the result is 7, 8, 9.
    final String _sql = "select * from (select * from Translate7 where id < ? order by id desc limit ?) order by id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // id fills the first ? and limit the second, in the order they appear in the inner query.
    _statement.bindLong(1, id);
    _statement.bindLong(2, limit);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"Translate7"}, new Callable<List<Translate7>>() {
      @Override
      @NonNull
      public List<Translate7> call() throws Exception {
        // Recomputed on every Translate7 change, so a row inserted with a smaller id can enter the
        // window on the next emission.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, since the outer select * passes the inner
          // query's columns through unchanged.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMan = CursorUtil.getColumnIndexOrThrow(_cursor, "man");
          final int _cursorIndexOfFromLang = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLang");
          final int _cursorIndexOfToLang = CursorUtil.getColumnIndexOrThrow(_cursor, "toLang");
          final int _cursorIndexOfFromLangStr = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLangStr");
          final int _cursorIndexOfToLangStr = CursorUtil.getColumnIndexOrThrow(_cursor, "toLangStr");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfPhraseTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseTarget");
          final int _cursorIndexOfTargetTTS = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTTS");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfOldText = CursorUtil.getColumnIndexOrThrow(_cursor, "oldText");
          final int _cursorIndexOfFavoriteGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteGroups");
          final List<Translate7> _result = new ArrayList<Translate7>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Translate7 _item;
            _item = new Translate7();
            // Each row is mapped as in getById.
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setType(_cursor.getInt(_cursorIndexOfType));
            _item.setMan(_cursor.getInt(_cursorIndexOfMan));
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
            if (_cursor.isNull(_cursorIndexOfFromLangStr)) {
              _item.setFromLangStr(null);
            } else {
              _item.setFromLangStr(_cursor.getString(_cursorIndexOfFromLangStr));
            }
            if (_cursor.isNull(_cursorIndexOfToLangStr)) {
              _item.setToLangStr(null);
            } else {
              _item.setToLangStr(_cursor.getString(_cursorIndexOfToLangStr));
            }
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _item.setParentId(null);
            } else {
              _item.setParentId(_cursor.getLong(_cursorIndexOfParentId));
            }
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _item.setSource(null);
            } else {
              _item.setSource(_cursor.getString(_cursorIndexOfSource));
            }
            if (_cursor.isNull(_cursorIndexOfPhraseTarget)) {
              _item.setPhraseTarget(null);
            } else {
              _item.setPhraseTarget(_cursor.getString(_cursorIndexOfPhraseTarget));
            }
            if (_cursor.isNull(_cursorIndexOfTargetTTS)) {
              _item.setTargetTTS(null);
            } else {
              _item.setTargetTTS(_cursor.getString(_cursorIndexOfTargetTTS));
            }
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            if (_cursor.isNull(_cursorIndexOfOldText)) {
              _item.setOldText(null);
            } else {
              _item.setOldText(_cursor.getString(_cursorIndexOfOldText));
            }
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
        // Released only once the callable is finalized, since every later emission reuses this
        // statement.
        _statement.release();
      }
    });
  }
}
