/*
 * Defines the Room database over six translation and phrase tables, exposes one DAO per table, and
 * seeds first-run sample rows. Every getInstance() call returns one lazily built instance, and
 * both seeding methods fetch their DAOs through it. The builder allows main-thread queries, so
 * seeding can run on the UI thread. Each seeding method swallows all exceptions through
 * runCatching, so a failure can leave rows partly written without the caller knowing.
 */
package com.tools.app.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.zenlenor.king.translator.App
import com.tools.app.R
import com.tools.app.common.EventLogger
import com.tools.app.common.getSkinStyle
import com.tools.app.common.getStyleV7

@Database(
    entities = [
        Translate::class,
        Chat::class,
        PicTranslation::class,
        DocTranslation::class,
        PhraseGroup::class,
        Translate7::class
    ],
    version = 1,
    autoMigrations = [

    ]
)
/**
 * Columns that Room cannot store directly are converted through IntSetConverters.
 */
@TypeConverters(IntSetConverters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun translateDao(): TranslateDao
    abstract fun voiceTranslationDao(): ChatDao
    abstract fun picTranslationDao(): PicTranslationDao
    abstract fun docTranslationDao(): DocTranslationDao
    abstract fun phraseGroupDao(): PhraseGroupDao
    abstract fun translate7Dao(): Translate7Dao


    companion object {
        /**
         * Built once on the first getInstance() call. Kotlin's default lazy is synchronized, so
         * concurrent callers share one instance.
         */
        private val instance: Lazy<AppDatabase> = lazy {
            // fallbackToDestructiveMigration makes Room drop and recreate the tables when the
            // stored schema version has no migration path, so such an upgrade loses data instead
            // of crashing.
            Room.databaseBuilder(
                App.getInstance(),
                AppDatabase::class.java,
                "translate_v3.db"
            ).allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build()
        }

        fun getInstance(): AppDatabase {
            return instance.value
        }

        /**
         * Writes the default voice chat rows with fixed ids and the current time. Unlike
         * seedTranslations, it does not check for existing rows, so each call writes them again
         * through save().
         */
        fun seedVoiceTranslations() {
            runCatching {
                val time = System.currentTimeMillis()
                // Ids 1 and 2 are the defaults', so the "CHAT" sequence of recorded chats starts after them.
                if (EventLogger.getCount("CHAT") < 2) EventLogger.setCount("CHAT", 2)
                // The V7 style gets a single chat with id 1 and direction 1. Every other style
                // gets two rows, and the second is stamped 100 ms later so it is the newer of the
                // pair.
                if (getSkinStyle() == getStyleV7()) {
                    val chat = Chat()
                    chat.id = 1
                    chat.source = "请在这里录入中文"
                    chat.target = "Please enter English here"
                    chat.direction = 1
                    chat.fromLang = "zh"
                    chat.toLang = "en"
                    chat.createTime = time
                    AppDatabase.getInstance().voiceTranslationDao().save(chat)
                } else {
                    var chat = Chat()
                    chat.id = 1
                    chat.source = "欢迎使用语音翻译，目前支持中英互译"
                    chat.target = "Welcome to voice translation, it supports translation between Chinese and English"
                    chat.direction = 0
                    chat.fromLang = "zh"
                    chat.toLang = "en"
                    chat.createTime = time
                    AppDatabase.getInstance().voiceTranslationDao().save(chat)
                    chat = Chat()
                    chat.id = 2
                    chat.source = "Tap the button below to speak"
                    chat.target = "点击下方按钮开始说话吧"
                    chat.direction = 1
                    chat.fromLang = "en"
                    chat.toLang = "zh"
                    chat.createTime = time + 100
                    AppDatabase.getInstance().voiceTranslationDao().save(chat)
                }
            }
        }

        /**
         * Inserts three sample translations with ids 1 to 3, only when the translate table is
         * empty. beforeDaysUse decides whether rows 2 and 3 are stamped before or after row 1.
         * With time = 1000, true gives 1000, 900, 800 and false gives 1000, 1100, 1200.
         */
        fun seedTranslations(beforeDaysUse: Boolean = false) {
            runCatching {
                val db = AppDatabase.getInstance()
                if (db.translateDao().count() > 0) {
                    // runCatching is inline, so this return exits seedTranslations itself, not
                    // just the lambda.
                    return
                }
                val time = System.currentTimeMillis()
                var translate = Translate()
                translate.id = 1
                translate.source = "欢迎来到" + App.getInstance().getString(R.string.app_name) + "!"
                translate.target = "Welcome to " + App.getInstance().getString(R.string.app_name_en) + "!"
                translate.fromLang = "zh"
                translate.toLang = "en"
                translate.createTime = time
                // The empty also block keeps a found row non-null. So the elvis branch, and with
                // it insert, runs only when getById returns null, and an existing id is never
                // overwritten.
                AppDatabase.getInstance().translateDao().getById(translate.id)?.also {
                } ?: AppDatabase.getInstance().translateDao().insert(translate)
                translate = Translate()
                translate.id = 2
                translate.source = "您可以点击\"拍照翻译\"，轻松翻译您看到的内容。"
                translate.target = "You can click \"Camera Translation\" to translate what you see."
                translate.fromLang = "zh"
                translate.toLang = "en"
                translate.createTime = if (beforeDaysUse) {
                    time - 100
                } else {
                    time + 100
                }
                AppDatabase.getInstance().translateDao().getById(translate.id)?.also {
                } ?: AppDatabase.getInstance().translateDao().insert(translate)
                translate = Translate()
                translate.id = 3
                translate.source = "祝您使用愉快！"
                translate.target = "Wish you a pleasant experience!"
                translate.fromLang = "zh"
                translate.toLang = "en"
                translate.createTime = if (beforeDaysUse) {
                    time - 200
                } else {
                    time + 200
                }
                AppDatabase.getInstance().translateDao().getById(translate.id)?.also {
                } ?: kotlin.run {
                    AppDatabase.getInstance().translateDao().insert(translate)
                    EventLogger.logEvent("TRANSLATE", translate.id)
                }
            }
        }
    }
}
