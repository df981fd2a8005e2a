/*
 * Defines the app's Room database: the entity list and schema version on the annotation, one DAO
 * accessor per feature area, and a chain of raw-SQL migrations that move an on-device SQLite file
 * from version 15 up to 56. Each migration object covers exactly one version step, and Room picks
 * and chains them by their start and end numbers, not by their order in the file or in the
 * registration list. getDatabase builds the database once with every step registered and caches it
 * in a volatile companion field, so later calls return the same instance. The version on the
 * annotation must equal the end of the last registered step.
 */
package ru.pritabex.apprageledger.dao

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.CashbackCategory
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.model.entity.ChallengeParticipation
import ru.pritabex.apprageledger.model.entity.Credit
import ru.pritabex.apprageledger.model.entity.CreditEarlyRepayment
import ru.pritabex.apprageledger.model.entity.CreditPaymentOverride
import ru.pritabex.apprageledger.model.entity.LegalConsent
import ru.pritabex.apprageledger.model.entity.MetadataRepeat
import ru.pritabex.apprageledger.model.entity.NotificationSettings
import ru.pritabex.apprageledger.model.entity.NotificationState
import ru.pritabex.apprageledger.model.entity.Profile
import ru.pritabex.apprageledger.model.entity.Reminder
import ru.pritabex.apprageledger.model.entity.Scenario
import ru.pritabex.apprageledger.model.entity.ScenarioBackupCashFlow
import ru.pritabex.apprageledger.model.entity.ScenarioBackupMetadataRepeat
import ru.pritabex.apprageledger.model.entity.TrackedSubscription
import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.model.entity.Warranty

/**
 * Every listed entity becomes a table that Room checks against the migrated schema; version 56
 * equals the end of MIGRATION_55_56, so a new schema change needs both a new migration and a
 * bumped number here. exportSchema is off, so no schema file is written at build time.
 */
@Database(
    entities = [
        User::class,
        CashFlow::class,
        Category::class,
        CashbackCategory::class,
        Credit::class,
        CreditEarlyRepayment::class,
        Profile::class,
        Account::class,
        MetadataRepeat::class,
        Scenario::class,
        ScenarioBackupCashFlow::class,
        ScenarioBackupMetadataRepeat::class,
        NotificationSettings::class,
        NotificationState::class,
        Reminder::class,
        LegalConsent::class,
        Warranty::class,
        TrackedSubscription::class,
        ChallengeParticipation::class,
        CreditPaymentOverride::class
    ],
    version = 56,
    exportSchema = false
)
/**
 * Room generates the concrete subclass; callers reach it only through getDatabase.
 */
abstract class AppDatabase : RoomDatabase() {
    /**
     * Each accessor returns the Room-generated implementation of that DAO, and all of them work on
     * this one database instance.
     */
    abstract fun cashFlowDao(): CashFlowDao
    abstract fun categoryDao(): CategoryDao
    abstract fun cashbackCategoryDao(): CashbackCategoryDao
    abstract fun creditDao(): CreditDao
    abstract fun challengeDao(): ChallengeDao
    abstract fun userDao(): UserDao
    abstract fun accountDao(): AccountDao
    abstract fun profileDao(): ProfileDao
    abstract fun metadataRepeatDao(): MetadataRepeatDao
    abstract fun scenarioDao(): ScenarioDao
    abstract fun notificationDao(): NotificationDao
    abstract fun legalConsentDao(): LegalConsentDao
    abstract fun warrantyDao(): WarrantyDao
    abstract fun trackedSubscriptionDao(): TrackedSubscriptionDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Existing cash flows get remind_on_date 0; MIGRATION_18_19 later switches it on for
         * pending rows dated today or later.
         */
        private val MIGRATION_15_16 = object : Migration(15, 16) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE cash_flows ADD COLUMN remind_on_date INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_16_17 = object : Migration(16, 17) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The column default applies only to rows inserted later without an icon_path,
                // because the UPDATE below rewrites every existing row.
                db.execSQL("ALTER TABLE category ADD COLUMN icon_path TEXT NOT NULL DEFAULT 'cat_money'")
                // The UPDATE has no WHERE, so each row gets a key chosen by its exact name, and
                // any name outside the list gets CAT_MONEY.
                db.execSQL(
                    """
                    UPDATE category SET icon_path = CASE name
                        WHEN 'Продукты' THEN 'CAT_PRODUCTS'
                        WHEN 'ЖКХ' THEN 'CAT_COMMUNAL'
                        WHEN 'Услуги' THEN 'CAT_SERVICES'
                        WHEN 'Накопления' THEN 'CAT_CAPITAL'
                        WHEN 'Зарплата' THEN 'CAT_SALARY'
                        WHEN 'Аванс' THEN 'CAT_PREPAID'
                        WHEN 'Отпускные' THEN 'CAT_TRIP'
                        WHEN 'CashBack' THEN 'CAT_CASH_BACK'
                        WHEN 'Текучка' THEN 'CAT_EXPENSE'
                        WHEN 'Кредит' THEN 'CAT_LOAN'
                        WHEN 'Кредитка' THEN 'CAT_CREDIT_CARD'
                        WHEN 'Долги' THEN 'CAT_DEBTS'
                        WHEN 'Авто' THEN 'CAT_AUTO'
                        WHEN 'СТО' THEN 'CAT_SERVICE_STATION'
                        WHEN 'АЗС' THEN 'CAT_GAS'
                        WHEN 'Транспорт' THEN 'CAT_TRANSPORT'
                        WHEN 'Развлечения' THEN 'CAT_LEISURE'
                        WHEN 'Подарки' THEN 'CAT_GIFTS'
                        WHEN 'Рестораны и кафе' THEN 'CAT_CAFE'
                        WHEN 'Доставка' THEN 'CAT_DELIVERY'
                        WHEN 'Дом' THEN 'CAT_HOUSE'
                        WHEN 'Ремонт' THEN 'CAT_REPAIR'
                        WHEN 'Одежда' THEN 'CAT_CLOTHES'
                        WHEN 'Питомцы' THEN 'CAT_PETS'
                        WHEN 'Дети' THEN 'CAT_CHILD'
                        WHEN 'Образование' THEN 'CAT_EDUCATION'
                        WHEN 'Здоровье' THEN 'CAT_HEALTH'
                        WHEN 'Путешествия' THEN 'CAT_VACATION'
                        ELSE 'CAT_MONEY'
                    END
                    """.trimIndent()
                )
            }
        }

        /**
         * One profile row per user, keyed by user_login, holding the last opened account's guid
         * and name; the foreign key declares ON DELETE CASCADE to users.
         */
        private val MIGRATION_17_18 = object : Migration(17, 18) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `profiles` (
                        `user_login` TEXT NOT NULL,
                        `last_acc_guid` TEXT NOT NULL,
                        `last_acc_name` TEXT NOT NULL,
                        PRIMARY KEY(`user_login`),
                        FOREIGN KEY(`user_login`) REFERENCES `users`(`login`) ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
            }
        }

        /**
         * Marks every unfinished cash flow dated today or later as reminding; date('now') gives
         * the current UTC day as YYYY-MM-DD, so the match depends on the stored date comparing
         * against that form.
         */
        val MIGRATION_18_19 = object : Migration(18, 19) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    UPDATE cash_flows 
                    SET remind_on_date = 1 
                    WHERE is_complete = 0 
                    AND date >= date('now')
                    """.trimIndent()
                )
            }
        }

        /**
         * Adds two categories at order 29 and 30 with their icon keys; OR IGNORE skips a row that
         * would break a uniqueness constraint on category instead of aborting the whole migration.
         */
        val MIGRATION_19_20 = object : Migration(19, 20) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("INSERT OR IGNORE INTO category (name, `order`, icon_path) VALUES ('Подписки', 29, 'CAT_SUBSCRIPTION')")
                db.execSQL("INSERT OR IGNORE INTO category (name, `order`, icon_path) VALUES ('Инвестиции', 30, 'CAT_INVESTMENTS')")
            }
        }

        /**
         * Plain indexes only; IF NOT EXISTS turns each statement into a no-op when the index
         * already exists, so running the step on such a file does not fail.
         */
        val MIGRATION_20_21 = object : Migration(20, 21) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_cash_flows_account_id` ON `cash_flows` (`account_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_cash_flows_date` ON `cash_flows` (`date`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_cash_flows_last_date` ON `cash_flows` (`last_date`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_accounts_user_login` ON `accounts` (`user_login`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_metadata_repeat_account_id` ON `metadata_repeat` (`account_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_metadata_repeat_last_date` ON `metadata_repeat` (`last_date`)")
            }
        }

        /**
         * Creates the notification tables first and seeds them for all existing users at the end
         * of the step.
         */
        val MIGRATION_21_22 = object : Migration(21, 22) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `notification_settings` (
                        `user_login` TEXT NOT NULL,
                        `enabled` INTEGER NOT NULL,
                        `defaults_seeded` INTEGER NOT NULL,
                        PRIMARY KEY(`user_login`),
                        FOREIGN KEY(`user_login`) REFERENCES `users`(`login`) ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
                // The only row this step writes here has id 1 and a NULL active_login.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `notification_state` (
                        `id` INTEGER NOT NULL,
                        `active_login` TEXT,
                        PRIMARY KEY(`id`)
                    )
                    """.trimIndent()
                )
                // Reminders are per user; the autoincrement id is the row key, while the time of
                // day is kept as separate hour and minute integers.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `reminders` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `user_login` TEXT NOT NULL,
                        `hour` INTEGER NOT NULL,
                        `minute` INTEGER NOT NULL,
                        `enabled` INTEGER NOT NULL,
                        FOREIGN KEY(`user_login`) REFERENCES `users`(`login`) ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_reminders_user_login` ON `reminders` (`user_login`)")
                // The unique (user_login, hour, minute) index means a user cannot have two
                // reminders at the same time of day; it exists before the seeding inserts, so OR
                // IGNORE has a constraint to skip on.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_reminders_user_login_hour_minute` ON `reminders` (`user_login`, `hour`, `minute`)")

                // Every existing user starts with notifications enabled and defaults_seeded set to
                // 1.
                db.execSQL("INSERT OR IGNORE INTO notification_settings (user_login, enabled, defaults_seeded) SELECT login, 1, 1 FROM users")
                // Together with the next statement, each user gets two reminders, at 12:00 and
                // 21:00; three users yield six rows.
                db.execSQL("INSERT OR IGNORE INTO reminders (user_login, hour, minute, enabled) SELECT login, 12, 0, 1 FROM users")
                db.execSQL("INSERT OR IGNORE INTO reminders (user_login, hour, minute, enabled) SELECT login, 21, 0, 1 FROM users")
                // OR IGNORE leaves an id 1 row untouched if one is already there.
                db.execSQL("INSERT OR IGNORE INTO notification_state (id, active_login) VALUES (1, NULL)")
            }
        }

        /**
         * Replaces the single shared category table with per-user categories keyed by a generated
         * uuid.
         */
        val MIGRATION_22_23 = object : Migration(22, 23) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS categories (
                        uuid TEXT NOT NULL PRIMARY KEY,
                        user_login TEXT NOT NULL,
                        name TEXT NOT NULL,
                        "order" INTEGER NOT NULL,
                        icon_path TEXT NOT NULL,
                        is_basic INTEGER NOT NULL DEFAULT 0,
                        is_delete INTEGER NOT NULL DEFAULT 0,
                        last_date TEXT NOT NULL,
                        FOREIGN KEY(user_login) REFERENCES users(login) ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
                // The cross join gives every user a copy of every old category, so 3 users and 30
                // categories make 90 rows, and no users make none. The uuid joins hex of 4, 2, 2,
                // 2 and 6 random bytes, giving groups of 8-4-4-4-12 characters, 36 with dashes.
                // The CASE marks sixteen names as basic, and last_date is the current UTC time
                // with fractional seconds and no zone suffix.
                db.execSQL(
                    """
                    INSERT INTO categories (uuid, user_login, name, "order", icon_path, is_basic, is_delete, last_date)
                    SELECT
                        lower(hex(randomblob(4))) || '-' || lower(hex(randomblob(2))) || '-' ||
                        lower(hex(randomblob(2))) || '-' || lower(hex(randomblob(2))) || '-' ||
                        lower(hex(randomblob(6))),
                        u.login,
                        c.name,
                        c."order",
                        c.icon_path,
                        CASE c.name
                            WHEN 'Продукты' THEN 1
                            WHEN 'Услуги' THEN 1
                            WHEN 'Накопления' THEN 1
                            WHEN 'Зарплата' THEN 1
                            WHEN 'Текучка' THEN 1
                            WHEN 'Кредит' THEN 1
                            WHEN 'Авто' THEN 1
                            WHEN 'Транспорт' THEN 1
                            WHEN 'Развлечения' THEN 1
                            WHEN 'Подарки' THEN 1
                            WHEN 'Рестораны и кафе' THEN 1
                            WHEN 'Дом' THEN 1
                            WHEN 'Одежда' THEN 1
                            WHEN 'Питомцы' THEN 1
                            WHEN 'Путешествия' THEN 1
                            WHEN 'Дети' THEN 1
                            ELSE 0
                        END,
                        0,
                        strftime('%Y-%m-%dT%H:%M:%f', 'now')
                    FROM users u CROSS JOIN category c
                    """.trimIndent()
                )
                // Runs after the copy, and the old table is dropped even when the copy produced no
                // rows.
                db.execSQL("DROP TABLE IF EXISTS category")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_categories_user_login ON categories (user_login)")
                // Built after the copy, this index lets each user hold a given category name at
                // most once; a later insert repeating a name for the same user fails.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_categories_user_login_name ON categories (user_login, name)")
            }
        }

        val MIGRATION_23_24 = object : Migration(23, 24) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Both flags start at 0 for every category.
                db.execSQL("ALTER TABLE categories ADD COLUMN is_default_income INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE categories ADD COLUMN is_default_expense INTEGER NOT NULL DEFAULT 0")
                // Flags by name across all users; with the unique (user_login, name) index, each
                // user gets at most one default income and, in the next statement, one default
                // expense.
                db.execSQL("UPDATE categories SET is_default_income = 1 WHERE name = 'Накопления'")
                db.execSQL("UPDATE categories SET is_default_expense = 1 WHERE name = 'Текучка'")
            }
        }

        val MIGRATION_24_25 = object : Migration(24, 25) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Nullable, so every existing user has NULL here after the step.
                db.execSQL("ALTER TABLE users ADD COLUMN subscription_until TEXT")
            }
        }

        val MIGRATION_25_26 = object : Migration(25, 26) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Both columns are nullable, and existing users start with NULL in each.
                db.execSQL("ALTER TABLE users ADD COLUMN consent_version TEXT")
                db.execSQL("ALTER TABLE users ADD COLUMN consent_accepted_at TEXT")
            }
        }

        val MIGRATION_26_27 = object : Migration(26, 27) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // An append-style consent log with an autoincrement id per acceptance, so one user
                // can have many rows; each row stores the document version, time and source.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS legal_consents (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        user_login TEXT NOT NULL,
                        document_version TEXT NOT NULL,
                        accepted_at TEXT NOT NULL,
                        source TEXT NOT NULL,
                        FOREIGN KEY(user_login) REFERENCES users(login) ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
                // The composite index lets one user's consents be read in accepted_at order.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_legal_consents_user_login_accepted_at ON legal_consents (user_login, accepted_at)")
            }
        }

        val MIGRATION_27_28 = object : Migration(27, 28) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing cash flows get a NULL transfer_id; the index lets all rows sharing one
                // transfer id be found directly.
                db.execSQL("ALTER TABLE cash_flows ADD COLUMN transfer_id TEXT")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_cash_flows_transfer_id ON cash_flows (transfer_id)")
            }
        }

        val MIGRATION_28_29 = object : Migration(28, 29) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // All three are nullable, so existing repeat rules carry no transfer data.
                db.execSQL("ALTER TABLE metadata_repeat ADD COLUMN transfer_to_account_id TEXT")
                db.execSQL("ALTER TABLE metadata_repeat ADD COLUMN transfer_amount INTEGER")
                db.execSQL("ALTER TABLE metadata_repeat ADD COLUMN transfer_description TEXT")
            }
        }

        val MIGRATION_29_30 = object : Migration(29, 30) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Scenario headers: a uuid key, owner login, creation time and an is_active flag,
                // with no foreign key to users.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS scenario (
                        uuid TEXT NOT NULL PRIMARY KEY,
                        user_login TEXT NOT NULL,
                        created_at TEXT NOT NULL,
                        is_active INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                // Backup rows carry a cash flow's fields plus scenario_id; the (scenario_id, uuid)
                // key lets one uuid be saved once per scenario, and saving it twice into the same
                // scenario conflicts.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS scenario_backup_cash_flows (
                        scenario_id TEXT NOT NULL,
                        uuid TEXT NOT NULL,
                        uuid_group TEXT,
                        date TEXT NOT NULL,
                        description TEXT NOT NULL,
                        category TEXT NOT NULL,
                        units INTEGER NOT NULL,
                        is_complete INTEGER NOT NULL,
                        account_id TEXT NOT NULL,
                        is_delete INTEGER NOT NULL,
                        remind_on_date INTEGER NOT NULL,
                        last_date TEXT NOT NULL,
                        transfer_id TEXT,
                        PRIMARY KEY(scenario_id, uuid)
                    )
                    """.trimIndent()
                )
                // Same scheme for repeat rules: the composite key allows one copy of each rule
                // uuid per scenario.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS scenario_backup_metadata_repeat (
                        scenario_id TEXT NOT NULL,
                        uuid TEXT NOT NULL,
                        period TEXT NOT NULL,
                        is_limit INTEGER NOT NULL,
                        quantity_repeats INTEGER,
                        date_start TEXT NOT NULL,
                        date_end TEXT,
                        account_id TEXT NOT NULL,
                        is_delete INTEGER NOT NULL,
                        last_date TEXT NOT NULL,
                        transfer_to_account_id TEXT,
                        transfer_amount INTEGER,
                        transfer_description TEXT,
                        PRIMARY KEY(scenario_id, uuid)
                    )
                    """.trimIndent()
                )
            }
        }

        val MIGRATION_30_31 = object : Migration(30, 31) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every existing account gets sort_order 0, so they all tie until reordered.
                db.execSQL("ALTER TABLE accounts ADD COLUMN sort_order INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_31_32 = object : Migration(31, 32) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // ADMIN rows become CREATOR; later steps rename this value several more times.
                db.execSQL("UPDATE users SET subscription = 'CREATOR' WHERE subscription = 'ADMIN'")
            }
        }

        /**
         * Order matters here: PLUS turns into PRO before BASIC turns into PLUS, so a BASIC row
         * ends as PLUS and is not carried on to PRO. Net result: CREATOR to NEVER, ADVANCED to
         * MAXI, PLUS to PRO, BASIC to PLUS, FREE and NONE to START.
         */
        val MIGRATION_32_33 = object : Migration(32, 33) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("UPDATE users SET subscription = 'NEVER' WHERE subscription = 'CREATOR'")
                db.execSQL("UPDATE users SET subscription = 'MAXI' WHERE subscription = 'ADVANCED'")
                db.execSQL("UPDATE users SET subscription = 'PRO' WHERE subscription = 'PLUS'")
                db.execSQL("UPDATE users SET subscription = 'PLUS' WHERE subscription = 'BASIC'")
                db.execSQL("UPDATE users SET subscription = 'START' WHERE subscription = 'FREE'")
                db.execSQL("UPDATE users SET subscription = 'START' WHERE subscription = 'NONE'")
            }
        }

        val MIGRATION_33_34 = object : Migration(33, 34) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Turns the NEVER rows from the previous step back into CREATOR, so an ADMIN row
                // has gone ADMIN, CREATOR, NEVER, CREATOR by this point.
                db.execSQL("UPDATE users SET subscription = 'CREATOR' WHERE subscription = 'NEVER'")
            }
        }

        val MIGRATION_34_35 = object : Migration(34, 35) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite requires a non-NULL default for an added NOT NULL column, hence the
                // empty-string defaults that the UPDATE then replaces.
                db.execSQL("ALTER TABLE reminders ADD COLUMN uuid TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE reminders ADD COLUMN last_date TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE reminders ADD COLUMN is_delete INTEGER NOT NULL DEFAULT 0")
                // Fills only the blank rows; id 7 gets uuid rem-7, plus the current UTC time as
                // last_date.
                db.execSQL("UPDATE reminders SET uuid = 'rem-' || id, last_date = strftime('%Y-%m-%dT%H:%M:%f', 'now') WHERE uuid = ''")
                // Created after the backfill because before it every reminder of a user shares the
                // blank uuid, and the unique index would fail on those rows.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_reminders_user_login_uuid ON reminders (user_login, uuid)")
            }
        }

        val MIGRATION_35_36 = object : Migration(35, 36) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every existing user starts at version 0.
                db.execSQL("ALTER TABLE users ADD COLUMN subscription_version INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_36_37 = object : Migration(36, 37) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every existing user starts with is_creator 0, which MIGRATION_37_38 reads.
                db.execSQL("ALTER TABLE users ADD COLUMN is_creator INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_37_38 = object : Migration(37, 38) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Collapses tiers into FREE, PLUS and MAXI; the statement order means BASIC is
                // mapped to PLUS only after the tiers that go to MAXI are settled separately.
                db.execSQL("UPDATE users SET subscription = 'FREE' WHERE subscription IN ('START', 'NONE')")
                db.execSQL("UPDATE users SET subscription = 'PLUS' WHERE subscription = 'BASIC'")
                db.execSQL("UPDATE users SET subscription = 'MAXI' WHERE subscription IN ('PRO', 'ADVANCED', 'CREATOR', 'NEVER')")
                // Runs last, so it overrides whatever tier the earlier statements chose and clears
                // the end date: a START row with is_creator 1 becomes FREE and then MAXI with a
                // NULL subscription_until.
                db.execSQL("UPDATE users SET subscription = 'MAXI', subscription_until = NULL WHERE is_creator = 1")
            }
        }

        val MIGRATION_38_39 = object : Migration(38, 39) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every existing user starts with 0.
                db.execSQL("ALTER TABLE users ADD COLUMN server_account_created INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_39_40 = object : Migration(39, 40) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every existing user starts with 0.
                db.execSQL("ALTER TABLE users ADD COLUMN restore_pending INTEGER NOT NULL DEFAULT 0")
            }
        }

        // PLUS переименован в BASE — перемаппить сохранённые локально статусы.
        val MIGRATION_40_41 = object : Migration(40, 41) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Rows holding any other value, BASE included, are left unchanged.
                db.execSQL("UPDATE users SET subscription = 'BASE' WHERE subscription = 'PLUS'")
            }
        }

        val MIGRATION_41_42 = object : Migration(41, 42) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Cashback categories per user and bank; percent is an INTEGER at this version,
                // and MIGRATION_46_47 changes it to REAL.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS cashback_categories (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        user_login TEXT NOT NULL,
                        bank_key TEXT NOT NULL,
                        bank_name TEXT NOT NULL,
                        category TEXT NOT NULL,
                        percent INTEGER NOT NULL,
                        last_date TEXT NOT NULL,
                        is_delete INTEGER NOT NULL DEFAULT 0
                    )
                    """.trimIndent()
                )
                // A non-unique index on user_login only; MIGRATION_42_43 drops it with the table
                // rebuild.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_cashback_categories_user_login ON cashback_categories (user_login)")
            }
        }

        // У категорий кешбэка появился uuid; существующие строки получают случайные uuid.
        val MIGRATION_42_43 = object : Migration(42, 43) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The table is rebuilt rather than altered because an added NOT NULL column needs
                // a default, while each row here needs its own uuid; is_delete loses its DEFAULT 0
                // in the new definition.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS cashback_categories_new (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        uuid TEXT NOT NULL,
                        user_login TEXT NOT NULL,
                        bank_key TEXT NOT NULL,
                        bank_name TEXT NOT NULL,
                        category TEXT NOT NULL,
                        percent INTEGER NOT NULL,
                        last_date TEXT NOT NULL,
                        is_delete INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                // Keeps every id and gives each row a random 36-character uuid built the same way
                // as in MIGRATION_22_23.
                db.execSQL(
                    """
                    INSERT INTO cashback_categories_new
                        (id, uuid, user_login, bank_key, bank_name, category, percent, last_date, is_delete)
                    SELECT
                        id,
                        lower(hex(randomblob(4))) || '-' ||
                        lower(hex(randomblob(2))) || '-' ||
                        lower(hex(randomblob(2))) || '-' ||
                        lower(hex(randomblob(2))) || '-' ||
                        lower(hex(randomblob(6))),
                        user_login, bank_key, bank_name, category, percent, last_date, is_delete
                    FROM cashback_categories
                    """.trimIndent()
                )
                // Dropping the old table also drops its user_login index, so only the unique
                // (user_login, uuid) index exists afterwards.
                db.execSQL("DROP TABLE cashback_categories")
                db.execSQL("ALTER TABLE cashback_categories_new RENAME TO cashback_categories")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_cashback_categories_user_login_uuid ON cashback_categories (user_login, uuid)")
            }
        }

        val MIGRATION_43_44 = object : Migration(43, 44) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing cashback categories all start active.
                db.execSQL("ALTER TABLE cashback_categories ADD COLUMN is_active INTEGER NOT NULL DEFAULT 1")
            }
        }

        // Напоминания о кешбэке: включение и время.
        val MIGRATION_44_45 = object : Migration(44, 45) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing users get cashback reminders enabled at 12:00, from the defaults of
                // this and the next two columns.
                db.execSQL("ALTER TABLE notification_settings ADD COLUMN cashback_enabled INTEGER NOT NULL DEFAULT 1")
                db.execSQL("ALTER TABLE notification_settings ADD COLUMN cashback_hour INTEGER NOT NULL DEFAULT 12")
                db.execSQL("ALTER TABLE notification_settings ADD COLUMN cashback_minute INTEGER NOT NULL DEFAULT 0")
            }
        }

        // Напоминания о кешбэке: день месяца.
        val MIGRATION_45_46 = object : Migration(45, 46) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing settings start on day 1 of the month.
                db.execSQL("ALTER TABLE notification_settings ADD COLUMN cashback_day INTEGER NOT NULL DEFAULT 1")
            }
        }

        // 47 → 48: кредиты — таблицы credits и credit_early_repayments.
        val MIGRATION_47_48 = object : Migration(47, 48) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Credits store money and rate as REAL and term as whole months; there is no
                // foreign key to users, so nothing cascades when a user row is deleted.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS credits (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        uuid TEXT NOT NULL,
                        user_login TEXT NOT NULL,
                        type TEXT NOT NULL,
                        title TEXT NOT NULL,
                        principal REAL NOT NULL,
                        rate REAL NOT NULL,
                        term_months INTEGER NOT NULL,
                        monthly_payment REAL NOT NULL,
                        issue_date TEXT NOT NULL,
                        first_payment_date TEXT NOT NULL,
                        payment_day INTEGER NOT NULL,
                        notify_enabled INTEGER NOT NULL,
                        notify_days_before INTEGER NOT NULL,
                        notify_hour INTEGER NOT NULL,
                        sort_order INTEGER NOT NULL,
                        created_at TEXT NOT NULL,
                        is_delete INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                // Together these make uuid unique per user and let one user's credits be found by
                // login.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_credits_user_login_uuid ON credits (user_login, uuid)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_credits_user_login ON credits (user_login)")
                // Early repayments point at their credit through credit_uuid text, not a foreign
                // key.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS credit_early_repayments (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        uuid TEXT NOT NULL,
                        user_login TEXT NOT NULL,
                        credit_uuid TEXT NOT NULL,
                        date TEXT NOT NULL,
                        amount REAL NOT NULL,
                        mode TEXT NOT NULL,
                        created_at TEXT NOT NULL,
                        is_delete INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_credit_early_repayments_user_login_uuid ON credit_early_repayments (user_login, uuid)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_credit_early_repayments_user_login ON credit_early_repayments (user_login)")
                // Lets all repayments of one credit be read directly.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_credit_early_repayments_credit_uuid ON credit_early_repayments (credit_uuid)")
            }
        }

        // 46 → 47: пересоздание cashback_categories — percent становится REAL,
        // остаётся только уникальный индекс (user_login, uuid).
        val MIGRATION_46_47 = object : Migration(46, 47) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Same columns as before except percent is REAL, and is_active keeps its default
                // of 1.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS cashback_categories_new (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        uuid TEXT NOT NULL,
                        user_login TEXT NOT NULL,
                        bank_key TEXT NOT NULL,
                        bank_name TEXT NOT NULL,
                        category TEXT NOT NULL,
                        percent REAL NOT NULL,
                        last_date TEXT NOT NULL,
                        is_delete INTEGER NOT NULL,
                        is_active INTEGER NOT NULL DEFAULT 1
                    )
                    """.trimIndent()
                )
                // Copies ids and uuids unchanged; integer percents land in the REAL column as
                // reals, so 5 becomes 5.0.
                db.execSQL(
                    """
                    INSERT INTO cashback_categories_new
                        (id, uuid, user_login, bank_key, bank_name, category, percent, last_date, is_delete, is_active)
                    SELECT id, uuid, user_login, bank_key, bank_name, category, percent, last_date, is_delete, is_active
                    FROM cashback_categories
                    """.trimIndent()
                )
                // Dropping the old table removes its indexes, so the unique index is recreated on
                // the renamed table.
                db.execSQL("DROP TABLE cashback_categories")
                db.execSQL("ALTER TABLE cashback_categories_new RENAME TO cashback_categories")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_cashback_categories_user_login_uuid ON cashback_categories (user_login, uuid)")
            }
        }

        // 48 → 49: у кредита появился банк (bank_key + bank_name).
        val MIGRATION_48_49 = object : Migration(48, 49) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing credits get these defaults, and so do later inserts that omit the
                // columns.
                db.execSQL("ALTER TABLE credits ADD COLUMN bank_key TEXT NOT NULL DEFAULT 'base'")
                db.execSQL("ALTER TABLE credits ADD COLUMN bank_name TEXT NOT NULL DEFAULT 'Все банки'")
            }
        }

        // 49 → 50: переопределения процентов и тела платежа по кредиту на дату платежа.
        val MIGRATION_49_50 = object : Migration(49, 50) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Stores interest and principal for one payment date of one credit, linked by
                // credit_uuid text.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS credit_payment_overrides (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        user_login TEXT NOT NULL,
                        credit_uuid TEXT NOT NULL,
                        payment_date TEXT NOT NULL,
                        interest REAL NOT NULL,
                        principal REAL NOT NULL,
                        is_delete INTEGER NOT NULL DEFAULT 0
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_credit_payment_overrides_user_login ON credit_payment_overrides(user_login)")
                // At most one override per user, credit and payment date; is_delete is not in the
                // key, so a soft-deleted row still holds its date.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_credit_payment_overrides_user_login_credit_uuid_payment_date ON credit_payment_overrides(user_login, credit_uuid, payment_date)")
            }
        }

        // 50 → 51: участие в челленджах.
        val MIGRATION_50_51 = object : Migration(50, 51) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // One participation record per user and challenge, tied to an account by uuid,
                // with a streak count and a nullable last top-up date.
                db.execSQL("CREATE TABLE IF NOT EXISTS challenge_participations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, uuid TEXT NOT NULL, user_login TEXT NOT NULL, challenge_key TEXT NOT NULL, account_uuid TEXT NOT NULL, joined_at TEXT NOT NULL, streak_days INTEGER NOT NULL, last_topup_date TEXT, is_delete INTEGER NOT NULL)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_challenge_participations_user_login ON challenge_participations(user_login)")
                // A user can hold one row per challenge_key, soft-deleted rows included, so a
                // second row for the same key conflicts.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_challenge_participations_user_login_challenge_key ON challenge_participations(user_login, challenge_key)")
            }
        }

        // 51 → 52: счёт хранит ключ своего челленджа.
        val MIGRATION_51_52 = object : Migration(51, 52) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Nullable; MIGRATION_52_53 fills it for accounts that have a live participation.
                db.execSQL("ALTER TABLE accounts ADD COLUMN challenge_key TEXT")
            }
        }

        // 52 → 53: заполнить challenge_key у счетов из неудалённых участий в челленджах.
        val MIGRATION_52_53 = object : Migration(52, 53) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Touches only accounts whose key is still NULL and that have a live
                // participation; without ORDER BY, LIMIT 1 picks an unspecified row when several
                // participations point at one account.
                db.execSQL(
                    """
                    UPDATE accounts
                    SET challenge_key = (
                        SELECT challenge_key FROM challenge_participations
                        WHERE challenge_participations.account_uuid = accounts.uuid
                        AND challenge_participations.is_delete = 0
                        LIMIT 1
                    )
                    WHERE challenge_key IS NULL
                    AND EXISTS (
                        SELECT 1 FROM challenge_participations
                        WHERE challenge_participations.account_uuid = accounts.uuid
                        AND challenge_participations.is_delete = 0
                    )
                    """.trimIndent()
                )
            }
        }

        val MIGRATION_53_54 = object : Migration(53, 54) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every paid tier value collapses into PLUS, so BASE and MAXI rows both end as
                // PLUS; FREE and any unlisted value stay as they are.
                db.execSQL("UPDATE users SET subscription = 'PLUS' WHERE subscription IN ('BASE', 'MAXI', 'PRO', 'ADVANCED', 'CREATOR', 'NEVER', 'BASIC')")
            }
        }

        // 54 → 55: гарантии с напоминаниями.
        val MIGRATION_54_55 = object : Migration(54, 55) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Warranties keep dates as text and a nullable REAL price, and have no foreign key
                // to users.
                db.execSQL("CREATE TABLE IF NOT EXISTS warranties (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, uuid TEXT NOT NULL, user_login TEXT NOT NULL, title TEXT NOT NULL, category TEXT NOT NULL, model TEXT NOT NULL, serial_number TEXT NOT NULL, store TEXT NOT NULL, price REAL, start_date TEXT NOT NULL, end_date TEXT NOT NULL, notify_enabled INTEGER NOT NULL, notify_days_before INTEGER NOT NULL, notes TEXT NOT NULL, is_delete INTEGER NOT NULL, created_at TEXT NOT NULL, updated_at TEXT NOT NULL)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_warranties_user_login ON warranties(user_login)")
                // The second index covers filtering one user's rows by the soft-delete flag.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_warranties_user_login_is_delete ON warranties(user_login, is_delete)")
            }
        }

        // 55 → 56: отслеживаемые подписки с напоминаниями о платеже.
        val MIGRATION_55_56 = object : Migration(55, 56) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Tracked subscriptions keep is_active apart from is_delete, so a subscription can
                // be paused without being deleted; price is nullable.
                db.execSQL("CREATE TABLE IF NOT EXISTS tracked_subscriptions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, uuid TEXT NOT NULL, user_login TEXT NOT NULL, title TEXT NOT NULL, category TEXT NOT NULL, price REAL, period TEXT NOT NULL, start_date TEXT NOT NULL, next_payment_date TEXT NOT NULL, notify_enabled INTEGER NOT NULL, notify_days_before INTEGER NOT NULL, is_active INTEGER NOT NULL, notes TEXT NOT NULL, is_delete INTEGER NOT NULL, created_at TEXT NOT NULL, updated_at TEXT NOT NULL)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_tracked_subscriptions_user_login ON tracked_subscriptions(user_login)")
                // Same index pair as for warranties: by user, and by user plus the soft-delete
                // flag.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_tracked_subscriptions_user_login_is_delete ON tracked_subscriptions(user_login, is_delete)")
            }
        }

        /**
         * Returns the cached instance when set; otherwise builds one under the companion lock.
         * Room runs the needed steps when the file is first opened, so a file at version 40 passes
         * through the 16 steps from MIGRATION_40_41 to MIGRATION_55_56 in one open. No destructive
         * fallback is configured, so a file with no path in this list, such as one below 15, fails
         * to open instead of being wiped. The application context keeps the singleton from holding
         * the caller's own context.
         */
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "grossbuh_db"
                )
                    .addMigrations(MIGRATION_15_16, MIGRATION_16_17, MIGRATION_17_18, MIGRATION_18_19, MIGRATION_19_20, MIGRATION_20_21, MIGRATION_21_22, MIGRATION_22_23, MIGRATION_23_24, MIGRATION_24_25, MIGRATION_25_26, MIGRATION_26_27, MIGRATION_27_28, MIGRATION_28_29, MIGRATION_29_30, MIGRATION_30_31, MIGRATION_31_32, MIGRATION_32_33, MIGRATION_33_34, MIGRATION_34_35, MIGRATION_35_36, MIGRATION_36_37, MIGRATION_37_38, MIGRATION_38_39, MIGRATION_39_40, MIGRATION_40_41, MIGRATION_41_42, MIGRATION_42_43, MIGRATION_43_44, MIGRATION_44_45, MIGRATION_45_46, MIGRATION_46_47, MIGRATION_47_48, MIGRATION_48_49, MIGRATION_49_50, MIGRATION_50_51, MIGRATION_51_52, MIGRATION_52_53, MIGRATION_53_54, MIGRATION_54_55, MIGRATION_55_56)
                    .build()
                // Stored before returning, so later calls take the unlocked path.
                INSTANCE = instance
                instance
            }
        }
    }
}
