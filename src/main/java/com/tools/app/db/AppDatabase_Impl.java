/*
 * Ties AppDatabase to Room. createOpenHelper hands Room a callback that builds the tables on a new
 * file and drops them when Room rebuilds without a migration. On open it compares every table's
 * actual shape with the expected one. The invalidation tracker watches the same tables so
 * observers learn of writes, and clearAllTables empties them in one transaction. Table names and
 * column lists must stay identical across the create statements, the drops, the validation maps,
 * the tracker and the clear, or opens fail or changes go unnoticed.
 */
package com.tools.app.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation of AppDatabase that Room.databaseBuilder looks up by name: schema version 1
 * of the six entities, checked against the file on every open, and one DAO implementation of each
 * kind, made on first use.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so the unlocked check in translateDao sees a DAO another thread finished building;
  // the five fields below work the same way.
  private volatile TranslateDao _translateDao;

  private volatile ChatDao _chatDao;

  private volatile PicTranslationDao _picTranslationDao;

  private volatile DocTranslationDao _docTranslationDao;

  private volatile PhraseGroupDao _phraseGroupDao;

  private volatile Translate7Dao _translate7Dao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 1 passed to the delegate is the schema version. RoomOpenHelper compares it with the
    // file's version to decide between creating, migrating or rebuilding.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // favoriteGroups defaults to an empty string, so rows inserted without it still meet NOT
        // NULL. The validation below expects that default written as ''.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Translate` (`id` INTEGER NOT NULL, `fromLang` TEXT NOT NULL, `toLang` TEXT NOT NULL, `source` TEXT NOT NULL, `target` TEXT NOT NULL, `targetTTS` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `favoriteGroups` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Chat` (`id` INTEGER NOT NULL, `direction` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `fromLang` TEXT NOT NULL, `toLang` TEXT NOT NULL, `source` TEXT NOT NULL, `target` TEXT NOT NULL, `targetTTS` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // PicTranslation and DocTranslation use AUTOINCREMENT ids with no NOT NULL, so SQLite
        // assigns the id and never reuses one from a deleted row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `PicTranslation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT NOT NULL, `path` TEXT NOT NULL, `imgPath` TEXT NOT NULL, `content` TEXT NOT NULL, `type` TEXT NOT NULL, `savedPdfPath` TEXT NOT NULL, `savedWordPath` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `editTime` INTEGER NOT NULL, `size` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DocTranslation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT NOT NULL, `srcPath` TEXT NOT NULL, `dstUrl` TEXT NOT NULL, `format` TEXT NOT NULL, `dstPath` TEXT NOT NULL, `taskId` TEXT NOT NULL, `srcLang` TEXT NOT NULL, `dstLang` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `editTime` INTEGER NOT NULL, `size` INTEGER NOT NULL)");
        // This id is AUTOINCREMENT and also NOT NULL, and icon is the one nullable text column in
        // the schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `PhraseGroup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category` TEXT NOT NULL, `icon` TEXT, `type` INTEGER NOT NULL, `cid` TEXT NOT NULL, `count` INTEGER NOT NULL)");
        // parentId is the only nullable column here; it is a plain INTEGER with no foreign key, so
        // nothing ties it to another row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Translate7` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `man` INTEGER NOT NULL, `fromLang` TEXT NOT NULL, `toLang` TEXT NOT NULL, `fromLangStr` TEXT NOT NULL, `toLangStr` TEXT NOT NULL, `parentId` INTEGER, `source` TEXT NOT NULL, `phraseTarget` TEXT NOT NULL, `targetTTS` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `oldText` TEXT NOT NULL, `favoriteGroups` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`id`))");
        // room_master_table holds the identity hash of this schema. On later opens Room compares
        // the stored hash with the one passed below and refuses to open on a mismatch, so any
        // table change needs a new hash.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row even when this runs again after a destructive
        // rebuild.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fba071adecb95a6c92a6e8bdc9be49d9')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // This runs when Room rebuilds the file without a migration path. room_master_table is not
        // dropped, because createAllTables replaces its row.
        db.execSQL("DROP TABLE IF EXISTS `Translate`");
        db.execSQL("DROP TABLE IF EXISTS `Chat`");
        db.execSQL("DROP TABLE IF EXISTS `PicTranslation`");
        db.execSQL("DROP TABLE IF EXISTS `DocTranslation`");
        db.execSQL("DROP TABLE IF EXISTS `PhraseGroup`");
        db.execSQL("DROP TABLE IF EXISTS `Translate7`");
        // These are the callbacks given to the builder; the field may be null when none were
        // given, so it is checked first.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // This runs after createAllTables on a new file, so callbacks see every table already
        // present.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The live database and the invalidation tracker are set up before any user onOpen
        // callback runs, so callbacks meet a ready database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // This drops any full-text sync triggers before migrating; none of the tables shown are
        // full-text tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Every table is checked the same way. The expected columns give name, type, NOT NULL,
        // position in the primary key and default. There are no foreign keys and no indices.
        // TableInfo.equals compares this with what SQLite reports, and the first mismatch fails
        // the open.
        final HashMap<String, TableInfo.Column> _columnsTranslate = new HashMap<String, TableInfo.Column>(8);
        _columnsTranslate.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate.put("fromLang", new TableInfo.Column("fromLang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate.put("toLang", new TableInfo.Column("toLang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate.put("target", new TableInfo.Column("target", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate.put("targetTTS", new TableInfo.Column("targetTTS", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is the SQL text '' with its quotes, exactly as it stands in the CREATE
        // statement.
        _columnsTranslate.put("favoriteGroups", new TableInfo.Column("favoriteGroups", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTranslate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTranslate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTranslate = new TableInfo("Translate", _columnsTranslate, _foreignKeysTranslate, _indicesTranslate);
        // TableInfo.read takes the table's current shape from the opened file.
        final TableInfo _existingTranslate = TableInfo.read(db, "Translate");
        if (!_infoTranslate.equals(_existingTranslate)) {
          // The failure text names the table and its entity class and prints both the expected and
          // the found shape.
          return new RoomOpenHelper.ValidationResult(false, "Translate(com.tools.app.db.Translate).\n"
                  + " Expected:\n" + _infoTranslate + "\n"
                  + " Found:\n" + _existingTranslate);
        }

        final HashMap<String, TableInfo.Column> _columnsChat = new HashMap<String, TableInfo.Column>(8);
        _columnsChat.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("direction", new TableInfo.Column("direction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("fromLang", new TableInfo.Column("fromLang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("toLang", new TableInfo.Column("toLang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("target", new TableInfo.Column("target", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChat.put("targetTTS", new TableInfo.Column("targetTTS", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChat = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChat = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChat = new TableInfo("Chat", _columnsChat, _foreignKeysChat, _indicesChat);
        final TableInfo _existingChat = TableInfo.read(db, "Chat");
        if (!_infoChat.equals(_existingChat)) {
          return new RoomOpenHelper.ValidationResult(false, "Chat(com.tools.app.db.Chat).\n"
                  + " Expected:\n" + _infoChat + "\n"
                  + " Found:\n" + _existingChat);
        }

        final HashMap<String, TableInfo.Column> _columnsPicTranslation = new HashMap<String, TableInfo.Column>(11);
        // notNull is false because this AUTOINCREMENT id has no NOT NULL in its CREATE statement;
        // changing only one of the two makes every open fail.
        _columnsPicTranslation.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicTranslation.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicTranslation.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicTranslation.put("imgPath", new TableInfo.Column("imgPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicTranslation.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicTranslation.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicTranslation.put("savedPdfPath", new TableInfo.Column("savedPdfPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicTranslation.put("savedWordPath", new TableInfo.Column("savedWordPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicTranslation.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicTranslation.put("editTime", new TableInfo.Column("editTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPicTranslation.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPicTranslation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPicTranslation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPicTranslation = new TableInfo("PicTranslation", _columnsPicTranslation, _foreignKeysPicTranslation, _indicesPicTranslation);
        final TableInfo _existingPicTranslation = TableInfo.read(db, "PicTranslation");
        if (!_infoPicTranslation.equals(_existingPicTranslation)) {
          return new RoomOpenHelper.ValidationResult(false, "PicTranslation(com.tools.app.db.PicTranslation).\n"
                  + " Expected:\n" + _infoPicTranslation + "\n"
                  + " Found:\n" + _existingPicTranslation);
        }

        final HashMap<String, TableInfo.Column> _columnsDocTranslation = new HashMap<String, TableInfo.Column>(12);
        // Like PicTranslation, the id is nullable in the schema, and SQLite fills it on insert.
        _columnsDocTranslation.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocTranslation.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocTranslation.put("srcPath", new TableInfo.Column("srcPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocTranslation.put("dstUrl", new TableInfo.Column("dstUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocTranslation.put("format", new TableInfo.Column("format", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocTranslation.put("dstPath", new TableInfo.Column("dstPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocTranslation.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocTranslation.put("srcLang", new TableInfo.Column("srcLang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocTranslation.put("dstLang", new TableInfo.Column("dstLang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocTranslation.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocTranslation.put("editTime", new TableInfo.Column("editTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocTranslation.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocTranslation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocTranslation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocTranslation = new TableInfo("DocTranslation", _columnsDocTranslation, _foreignKeysDocTranslation, _indicesDocTranslation);
        final TableInfo _existingDocTranslation = TableInfo.read(db, "DocTranslation");
        if (!_infoDocTranslation.equals(_existingDocTranslation)) {
          return new RoomOpenHelper.ValidationResult(false, "DocTranslation(com.tools.app.db.DocTranslation).\n"
                  + " Expected:\n" + _infoDocTranslation + "\n"
                  + " Found:\n" + _existingDocTranslation);
        }

        final HashMap<String, TableInfo.Column> _columnsPhraseGroup = new HashMap<String, TableInfo.Column>(6);
        // Unlike the two AUTOINCREMENT tables above, this id is declared NOT NULL, so notNull is
        // true.
        _columnsPhraseGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhraseGroup.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // icon is nullable on both sides, so a missing icon stays null and never becomes an empty
        // string.
        _columnsPhraseGroup.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhraseGroup.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhraseGroup.put("cid", new TableInfo.Column("cid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhraseGroup.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhraseGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhraseGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhraseGroup = new TableInfo("PhraseGroup", _columnsPhraseGroup, _foreignKeysPhraseGroup, _indicesPhraseGroup);
        final TableInfo _existingPhraseGroup = TableInfo.read(db, "PhraseGroup");
        if (!_infoPhraseGroup.equals(_existingPhraseGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "PhraseGroup(com.tools.app.db.PhraseGroup).\n"
                  + " Expected:\n" + _infoPhraseGroup + "\n"
                  + " Found:\n" + _existingPhraseGroup);
        }

        final HashMap<String, TableInfo.Column> _columnsTranslate7 = new HashMap<String, TableInfo.Column>(14);
        _columnsTranslate7.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate7.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate7.put("man", new TableInfo.Column("man", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate7.put("fromLang", new TableInfo.Column("fromLang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate7.put("toLang", new TableInfo.Column("toLang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate7.put("fromLangStr", new TableInfo.Column("fromLangStr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate7.put("toLangStr", new TableInfo.Column("toLangStr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // parentId is the one entry in this table with notNull false, matching the CREATE
        // statement.
        _columnsTranslate7.put("parentId", new TableInfo.Column("parentId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate7.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate7.put("phraseTarget", new TableInfo.Column("phraseTarget", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate7.put("targetTTS", new TableInfo.Column("targetTTS", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate7.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslate7.put("oldText", new TableInfo.Column("oldText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The quoted default must match the one in the CREATE statement, or validation fails for
        // every existing file.
        _columnsTranslate7.put("favoriteGroups", new TableInfo.Column("favoriteGroups", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTranslate7 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTranslate7 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTranslate7 = new TableInfo("Translate7", _columnsTranslate7, _foreignKeysTranslate7, _indicesTranslate7);
        final TableInfo _existingTranslate7 = TableInfo.read(db, "Translate7");
        if (!_infoTranslate7.equals(_existingTranslate7)) {
          return new RoomOpenHelper.ValidationResult(false, "Translate7(com.tools.app.db.Translate7).\n"
                  + " Expected:\n" + _infoTranslate7 + "\n"
                  + " Found:\n" + _existingTranslate7);
        }
        // This is reached only when all six tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fba071adecb95a6c92a6e8bdc9be49d9", "ce9b295bbd2b51d14625a52e22ee808d");
    // The file name comes from the builder configuration; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no full-text shadow tables and no views, so both maps are empty and only the six
    // named tables are watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Translate","Chat","PicTranslation","DocTranslation","PhraseGroup","Translate7");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since this takes the writable database and runs several
    // statements.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Translate`");
      _db.execSQL("DELETE FROM `Chat`");
      _db.execSQL("DELETE FROM `PicTranslation`");
      _db.execSQL("DELETE FROM `DocTranslation`");
      _db.execSQL("DELETE FROM `PhraseGroup`");
      _db.execSQL("DELETE FROM `Translate7`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block always ends the transaction, even when a delete throws. The checkpoint
      // and VACUUM then run either way.
      super.endTransaction();
      // A full checkpoint writes the log's pages back into the main file, so the following VACUUM
      // can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM runs only when no outer transaction is still open, because SQLite refuses VACUUM
      // inside one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Lists the converter classes each DAO needs, so Room can check that every one was supplied to
    // the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TranslateDao.class, TranslateDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ChatDao.class, ChatDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PicTranslationDao.class, PicTranslationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DocTranslationDao.class, DocTranslationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PhraseGroupDao.class, PhraseGroupDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(Translate7Dao.class, Translate7DaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // There are no auto-migrations for this schema, so there are no specs to require.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // This list is empty for the same reason, so upgrades depend only on migrations given to the
    // builder.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public TranslateDao translateDao() {
    // A double-checked lazy start. The first, unlocked read skips the lock once the DAO exists.
    // The second check under the lock stops two threads from each building one, and every caller
    // then gets the same instance.
    if (_translateDao != null) {
      return _translateDao;
    } else {
      synchronized(this) {
        if(_translateDao == null) {
          _translateDao = new TranslateDaoImpl(this);
        }
        return _translateDao;
      }
    }
  }

  @Override
  public ChatDao voiceTranslationDao() {
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        if(_chatDao == null) {
          _chatDao = new ChatDaoImpl(this);
        }
        return _chatDao;
      }
    }
  }

  @Override
  public PicTranslationDao picTranslationDao() {
    // The same pattern as translateDao: one PicTranslationDaoImpl per database instance.
    if (_picTranslationDao != null) {
      return _picTranslationDao;
    } else {
      synchronized(this) {
        if(_picTranslationDao == null) {
          _picTranslationDao = new PicTranslationDaoImpl(this);
        }
        return _picTranslationDao;
      }
    }
  }

  @Override
  public DocTranslationDao docTranslationDao() {
    // The same pattern, giving one DocTranslationDaoImpl per database instance.
    if (_docTranslationDao != null) {
      return _docTranslationDao;
    } else {
      synchronized(this) {
        if(_docTranslationDao == null) {
          _docTranslationDao = new DocTranslationDaoImpl(this);
        }
        return _docTranslationDao;
      }
    }
  }

  @Override
  public PhraseGroupDao phraseGroupDao() {
    // The same pattern, giving one PhraseGroupDaoImpl per database instance.
    if (_phraseGroupDao != null) {
      return _phraseGroupDao;
    } else {
      synchronized(this) {
        if(_phraseGroupDao == null) {
          _phraseGroupDao = new PhraseGroupDaoImpl(this);
        }
        return _phraseGroupDao;
      }
    }
  }

  @Override
  public Translate7Dao translate7Dao() {
    // The same pattern for the Translate7 table, giving one Translate7DaoImpl per database
    // instance.
    if (_translate7Dao != null) {
      return _translate7Dao;
    } else {
      synchronized(this) {
        if(_translate7Dao == null) {
          _translate7Dao = new Translate7DaoImpl(this);
        }
        return _translate7Dao;
      }
    }
  }
}
