/*
 * Builds the app's Room database: it creates, drops and checks a twenty-table SQLite schema and
 * hands out one DAO per data area. Room drives the delegate returned by createOpenDelegate. On a
 * new file it runs createAllTables and writes the schema hash. On every open it turns on foreign
 * keys and starts the invalidation tracker. After migrations it compares each live table against
 * the shape the entities expect. The same twenty table names appear in createAllTables,
 * dropAllTables, onValidateSchema, the invalidation tracker and clearAllTables, so a table added
 * to or removed from the schema has to change in all five places together.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

/**
 * Room uses this concrete class wherever AppDatabase is built. Each DAO is constructed with this
 * instance, so every DAO shares its connections, transactions and invalidation tracker. The
 * suppressions only silence compiler warnings on casts and visibility inside this class and change
 * no behaviour.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "ProtectedInFinal", "RedundantVisibilityModifier")
public class AppDatabase_Impl : AppDatabase() {
    /**
     * Kotlin's lazy uses the synchronized mode by default. The first userDao() call therefore
     * builds exactly one UserDao_Impl even if several threads call at once, and every later call
     * returns that same object. The other DAO fields below follow the same rule, so no DAO exists
     * until its getter has run at least once.
     */
    private val _userDao: Lazy<UserDao> = lazy {
        UserDao_Impl(this)
    }

    private val _profileDao: Lazy<ProfileDao> = lazy {
        ProfileDao_Impl(this)
    }

    private val _accountDao: Lazy<AccountDao> = lazy {
        AccountDao_Impl(this)
    }

    private val _categoryDao: Lazy<CategoryDao> = lazy {
        CategoryDao_Impl(this)
    }

    private val _cashFlowDao: Lazy<CashFlowDao> = lazy {
        CashFlowDao_Impl(this)
    }

    private val _metadataRepeatDao: Lazy<MetadataRepeatDao> = lazy {
        MetadataRepeatDao_Impl(this)
    }

    private val _notificationDao: Lazy<NotificationDao> = lazy {
        NotificationDao_Impl(this)
    }

    private val _legalConsentDao: Lazy<LegalConsentDao> = lazy {
        LegalConsentDao_Impl(this)
    }

    private val _scenarioDao: Lazy<ScenarioDao> = lazy {
        ScenarioDao_Impl(this)
    }

    private val _cashbackCategoryDao: Lazy<CashbackCategoryDao> = lazy {
        CashbackCategoryDao_Impl(this)
    }

    private val _creditDao: Lazy<CreditDao> = lazy {
        CreditDao_Impl(this)
    }

    private val _challengeDao: Lazy<ChallengeDao> = lazy {
        ChallengeDao_Impl(this)
    }

    private val _warrantyDao: Lazy<WarrantyDao> = lazy {
        WarrantyDao_Impl(this)
    }

    private val _trackedSubscriptionDao: Lazy<TrackedSubscriptionDao> = lazy {
        TrackedSubscriptionDao_Impl(this)
    }

    /**
     * Room calls this once while building the database and keeps the returned delegate for every
     * later open, create and migration of the file.
     */
    protected override fun createOpenDelegate(): RoomOpenDelegate {
        // The arguments are the schema version, the identity hash and the legacy identity hash.
        // Room compares the version with the one stored in the file to decide whether migrations
        // must run. It compares the identity hash with the row in room_master_table to catch a
        // schema that changed while the version stayed the same. The first hash here has to stay
        // equal to the one inserted at the end of createAllTables.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(56, "656fcf854afb7f4c0a1d047a9ac6a39b", "a4d3f4ab142c7171155488aaa0181fb5") {
            // Room runs this only for a file that has no schema yet, or right after dropAllTables
            // during a destructive rebuild. Because every statement uses IF NOT EXISTS, running it
            // on a file that already has a table skips that table and leaves its old columns
            // untouched. Only onValidateSchema would reveal such a stale table.
            public override fun createAllTables(connection: SQLiteConnection) {
                // users is the root table: login is its text primary key, and six other tables
                // point at it with ON DELETE CASCADE. The four INTEGER NOT NULL columns with
                // DEFAULT 0 get their value from the default whenever an insert or an ALTER TABLE
                // ADD COLUMN leaves them out. Existing rows therefore read 0 rather than failing
                // the NOT NULL rule.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `users` (`login` TEXT NOT NULL, `hash` TEXT NOT NULL, `salt` TEXT NOT NULL, `email` TEXT, `sync_date` TEXT NOT NULL, `subscription` TEXT NOT NULL, `subscription_until` TEXT, `reg_complete` INTEGER NOT NULL, `simple_reg` INTEGER NOT NULL, `create_date` TEXT NOT NULL, `consent_version` TEXT, `consent_accepted_at` TEXT, `subscription_version` INTEGER NOT NULL DEFAULT 0, `is_creator` INTEGER NOT NULL DEFAULT 0, `server_account_created` INTEGER NOT NULL DEFAULT 0, `restore_pending` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`login`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `accounts` (`uuid` TEXT NOT NULL, `label` TEXT NOT NULL, `currency` TEXT NOT NULL, `user_login` TEXT NOT NULL, `is_delete` INTEGER NOT NULL, `last_date` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `challenge_key` TEXT, PRIMARY KEY(`uuid`), FOREIGN KEY(`user_login`) REFERENCES `users`(`login`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // Indexing the child column of a foreign key lets SQLite find the matching
                // accounts rows for a cascade or a lookup by user without scanning the whole
                // table. The same reasoning applies to the other user_login and account_id indexes
                // below.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_accounts_user_login` ON `accounts` (`user_login`)")
                // Here user_login is both the primary key and the foreign key, so a user has at
                // most one profile row. The row disappears with its user. The primary key index
                // already covers lookups, so no extra index is created.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `profiles` (`user_login` TEXT NOT NULL, `last_acc_guid` TEXT NOT NULL, `last_acc_name` TEXT NOT NULL, PRIMARY KEY(`user_login`), FOREIGN KEY(`user_login`) REFERENCES `users`(`login`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // The column named order is wrapped in backticks because ORDER is an SQL keyword.
                // Without the quoting the CREATE statement would not parse, and any query naming
                // this column needs the same quoting.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`uuid` TEXT NOT NULL, `user_login` TEXT NOT NULL, `name` TEXT NOT NULL, `order` INTEGER NOT NULL, `icon_path` TEXT NOT NULL, `is_basic` INTEGER NOT NULL, `is_delete` INTEGER NOT NULL, `is_default_income` INTEGER NOT NULL, `is_default_expense` INTEGER NOT NULL, `last_date` TEXT NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`user_login`) REFERENCES `users`(`login`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_categories_user_login` ON `categories` (`user_login`)")
                // The unique pair (user_login, name) allows only one category per name for each
                // user. The index does not look at is_delete, so a row flagged as deleted still
                // holds its name. Inserting a second "Food" for the same login fails with a
                // constraint error unless the insert uses a conflict strategy.
                connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_categories_user_login_name` ON `categories` (`user_login`, `name`)")
                // cash_flows hangs off accounts, not users: account_id references accounts.uuid
                // with ON DELETE CASCADE, so removing an account removes its flows. units is
                // stored as INTEGER and category as plain TEXT. No foreign key ties category to
                // the categories table, so deleting a category leaves the flows that name it in
                // place.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `cash_flows` (`uuid` TEXT NOT NULL, `uuid_group` TEXT, `date` TEXT NOT NULL, `description` TEXT NOT NULL, `category` TEXT NOT NULL, `units` INTEGER NOT NULL, `is_complete` INTEGER NOT NULL, `account_id` TEXT NOT NULL, `is_delete` INTEGER NOT NULL, `remind_on_date` INTEGER NOT NULL, `last_date` TEXT NOT NULL, `transfer_id` TEXT, PRIMARY KEY(`uuid`), FOREIGN KEY(`account_id`) REFERENCES `accounts`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // The five single-column indexes serve lookups by group, account, date, last
                // change and transfer. SQLite keeps every one of them up to date on each insert
                // and update of a flow, so each index also adds cost to writes.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cash_flows_uuid_group` ON `cash_flows` (`uuid_group`)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cash_flows_account_id` ON `cash_flows` (`account_id`)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cash_flows_date` ON `cash_flows` (`date`)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cash_flows_last_date` ON `cash_flows` (`last_date`)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cash_flows_transfer_id` ON `cash_flows` (`transfer_id`)")
                // metadata_repeat carries the same cascade from accounts as cash_flows.
                // quantity_repeats, date_end and the three transfer_ columns are nullable, so code
                // reading them has to handle null. transfer_to_account_id has no foreign key, so
                // deleting that account does not touch the repeat row.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `metadata_repeat` (`uuid` TEXT NOT NULL, `period` TEXT NOT NULL, `is_limit` INTEGER NOT NULL, `quantity_repeats` INTEGER, `date_start` TEXT NOT NULL, `date_end` TEXT, `account_id` TEXT NOT NULL, `is_delete` INTEGER NOT NULL, `last_date` TEXT NOT NULL, `transfer_to_account_id` TEXT, `transfer_amount` INTEGER, `transfer_description` TEXT, PRIMARY KEY(`uuid`), FOREIGN KEY(`account_id`) REFERENCES `accounts`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_metadata_repeat_account_id` ON `metadata_repeat` (`account_id`)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_metadata_repeat_last_date` ON `metadata_repeat` (`last_date`)")
                // The integer id uses AUTOINCREMENT, so SQLite never hands out again an id that
                // belonged to a deleted row. SQLite keeps the highest id used in its
                // sqlite_sequence table for this. uuid, last_date and is_delete carry defaults so
                // that rows written without them still satisfy NOT NULL.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `reminders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL DEFAULT '', `user_login` TEXT NOT NULL, `hour` INTEGER NOT NULL, `minute` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `last_date` TEXT NOT NULL DEFAULT '', `is_delete` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`user_login`) REFERENCES `users`(`login`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_reminders_user_login` ON `reminders` (`user_login`)")
                // Two unique indexes constrain reminders per user. The first allows only one row
                // for each (user_login, uuid). The second allows only one row for each
                // (user_login, hour, minute). For example, a second reminder at 8:30 for the same
                // login breaks the second index even if its uuid differs. Rows with is_delete set
                // still count against both indexes.
                connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_reminders_user_login_uuid` ON `reminders` (`user_login`, `uuid`)")
                connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_reminders_user_login_hour_minute` ON `reminders` (`user_login`, `hour`, `minute`)")
                // One settings row per user, since user_login is the primary key, removed with the
                // user by the cascade. The cashback_ columns default to 1, 12, 0 and 1. A row
                // written without them, or present before those columns were added, therefore
                // reads enabled, hour 12, minute 0 and day 1.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `notification_settings` (`user_login` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `defaults_seeded` INTEGER NOT NULL, `cashback_enabled` INTEGER NOT NULL DEFAULT 1, `cashback_hour` INTEGER NOT NULL DEFAULT 12, `cashback_minute` INTEGER NOT NULL DEFAULT 0, `cashback_day` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`user_login`), FOREIGN KEY(`user_login`) REFERENCES `users`(`login`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // notification_state has an integer primary key id that is not AUTOINCREMENT, and
                // a nullable active_login. active_login has no foreign key, so deleting a user
                // does not clear or remove a row that names that login.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `notification_state` (`id` INTEGER NOT NULL, `active_login` TEXT, PRIMARY KEY(`id`))")
                // Every acceptance is a separate row with its own AUTOINCREMENT id, so a user can
                // hold many consent records. All of them are deleted with the user through the
                // cascade.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `legal_consents` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_login` TEXT NOT NULL, `document_version` TEXT NOT NULL, `accepted_at` TEXT NOT NULL, `source` TEXT NOT NULL, FOREIGN KEY(`user_login`) REFERENCES `users`(`login`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // The composite index puts user_login first, so it serves both "all consents of a
                // user" and "a user's consents ordered or filtered by accepted_at". It is not
                // unique, so two acceptances with the same timestamp are both kept.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_legal_consents_user_login_accepted_at` ON `legal_consents` (`user_login`, `accepted_at`)")
                // scenario has a uuid primary key and a user_login column, but no foreign key and
                // no index. Deleting a user leaves that user's scenarios in place, and finding
                // them by login scans the table.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `scenario` (`uuid` TEXT NOT NULL, `user_login` TEXT NOT NULL, `created_at` TEXT NOT NULL, `is_active` INTEGER NOT NULL, PRIMARY KEY(`uuid`))")
                // The columns copy those of cash_flows, plus scenario_id in front. The primary key
                // (scenario_id, uuid) lets the same flow uuid appear once in each scenario's copy.
                // The table has no foreign keys, so its rows survive the deletion of the account
                // or flow they were copied from.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `scenario_backup_cash_flows` (`scenario_id` TEXT NOT NULL, `uuid` TEXT NOT NULL, `uuid_group` TEXT, `date` TEXT NOT NULL, `description` TEXT NOT NULL, `category` TEXT NOT NULL, `units` INTEGER NOT NULL, `is_complete` INTEGER NOT NULL, `account_id` TEXT NOT NULL, `is_delete` INTEGER NOT NULL, `remind_on_date` INTEGER NOT NULL, `last_date` TEXT NOT NULL, `transfer_id` TEXT, PRIMARY KEY(`scenario_id`, `uuid`))")
                // This is the counterpart of scenario_backup_cash_flows for metadata_repeat: the
                // same columns with scenario_id added, keyed by (scenario_id, uuid), and no
                // foreign keys.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `scenario_backup_metadata_repeat` (`scenario_id` TEXT NOT NULL, `uuid` TEXT NOT NULL, `period` TEXT NOT NULL, `is_limit` INTEGER NOT NULL, `quantity_repeats` INTEGER, `date_start` TEXT NOT NULL, `date_end` TEXT, `account_id` TEXT NOT NULL, `is_delete` INTEGER NOT NULL, `last_date` TEXT NOT NULL, `transfer_to_account_id` TEXT, `transfer_amount` INTEGER, `transfer_description` TEXT, PRIMARY KEY(`scenario_id`, `uuid`))")
                // cashback_categories has no foreign key to users. Rows stay when their user is
                // deleted and are removed only by explicit deletes or clearAllTables. percent is
                // REAL, so it is stored as a floating-point number. is_active defaults to 1, so
                // rows that leave it out count as active.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `cashback_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `user_login` TEXT NOT NULL, `bank_key` TEXT NOT NULL, `bank_name` TEXT NOT NULL, `category` TEXT NOT NULL, `percent` REAL NOT NULL, `last_date` TEXT NOT NULL, `is_delete` INTEGER NOT NULL, `is_active` INTEGER NOT NULL DEFAULT 1)")
                connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_cashback_categories_user_login_uuid` ON `cashback_categories` (`user_login`, `uuid`)")
                // bank_key and bank_name default to fixed text literals, so credits written
                // without them still pass NOT NULL. principal, rate and monthly_payment are REAL,
                // while term_months and payment_day are INTEGER. Like the other credit tables,
                // credits has no foreign key to users.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `credits` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `user_login` TEXT NOT NULL, `type` TEXT NOT NULL, `title` TEXT NOT NULL, `bank_key` TEXT NOT NULL DEFAULT 'base', `bank_name` TEXT NOT NULL DEFAULT 'Все банки', `principal` REAL NOT NULL, `rate` REAL NOT NULL, `term_months` INTEGER NOT NULL, `monthly_payment` REAL NOT NULL, `issue_date` TEXT NOT NULL, `first_payment_date` TEXT NOT NULL, `payment_day` INTEGER NOT NULL, `notify_enabled` INTEGER NOT NULL, `notify_days_before` INTEGER NOT NULL, `notify_hour` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `is_delete` INTEGER NOT NULL)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_credits_user_login` ON `credits` (`user_login`)")
                // The unique (user_login, uuid) index means each credit uuid may appear only once
                // per user. The same uuid under two different logins is allowed.
                connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_credits_user_login_uuid` ON `credits` (`user_login`, `uuid`)")
                // credit_uuid links each early repayment to a credit only by value. Deleting a
                // credit leaves its repayments unless the calling code removes them, and the
                // credit_uuid index makes that lookup cheap.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `credit_early_repayments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `user_login` TEXT NOT NULL, `credit_uuid` TEXT NOT NULL, `date` TEXT NOT NULL, `amount` REAL NOT NULL, `mode` TEXT NOT NULL, `created_at` TEXT NOT NULL, `is_delete` INTEGER NOT NULL)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_credit_early_repayments_user_login` ON `credit_early_repayments` (`user_login`)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_credit_early_repayments_credit_uuid` ON `credit_early_repayments` (`credit_uuid`)")
                connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_credit_early_repayments_user_login_uuid` ON `credit_early_repayments` (`user_login`, `uuid`)")
                // Payment overrides have no uuid of their own. A row is identified by its
                // AUTOINCREMENT id, and the unique index below gives it a natural identity.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `credit_payment_overrides` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_login` TEXT NOT NULL, `credit_uuid` TEXT NOT NULL, `payment_date` TEXT NOT NULL, `interest` REAL NOT NULL, `principal` REAL NOT NULL, `is_delete` INTEGER NOT NULL)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_credit_payment_overrides_user_login` ON `credit_payment_overrides` (`user_login`)")
                // The triple (user_login, credit_uuid, payment_date) is unique. Each scheduled
                // payment of a credit can therefore hold at most one override row, and a second
                // insert for the same date fails unless the insert replaces or ignores the
                // existing row.
                connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_credit_payment_overrides_user_login_credit_uuid_payment_date` ON `credit_payment_overrides` (`user_login`, `credit_uuid`, `payment_date`)")
                // account_uuid and the challenge_key column of accounts both refer to challenges
                // and accounts by value only, because no foreign key is declared. streak_days is
                // an INTEGER NOT NULL with no default, so every insert must supply it.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `challenge_participations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `user_login` TEXT NOT NULL, `challenge_key` TEXT NOT NULL, `account_uuid` TEXT NOT NULL, `joined_at` TEXT NOT NULL, `streak_days` INTEGER NOT NULL, `last_topup_date` TEXT, `is_delete` INTEGER NOT NULL)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_challenge_participations_user_login` ON `challenge_participations` (`user_login`)")
                // The unique (user_login, challenge_key) pair allows one participation row per
                // challenge for each user. A row flagged is_delete still occupies that pair, so
                // joining the same challenge again has to reuse or replace the old row.
                connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_challenge_participations_user_login_challenge_key` ON `challenge_participations` (`user_login`, `challenge_key`)")
                // warranties keeps a nullable REAL price and two date strings, start_date and
                // end_date, along with notification settings. created_at and updated_at are
                // required text columns with no default, so every insert must provide them.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `warranties` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `user_login` TEXT NOT NULL, `title` TEXT NOT NULL, `category` TEXT NOT NULL, `model` TEXT NOT NULL, `serial_number` TEXT NOT NULL, `store` TEXT NOT NULL, `price` REAL, `start_date` TEXT NOT NULL, `end_date` TEXT NOT NULL, `notify_enabled` INTEGER NOT NULL, `notify_days_before` INTEGER NOT NULL, `notes` TEXT NOT NULL, `is_delete` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_warranties_user_login` ON `warranties` (`user_login`)")
                // The (user_login, is_delete) index serves queries that list a user's live or
                // deleted warranties. Its leading column also covers plain user_login lookups.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_warranties_user_login_is_delete` ON `warranties` (`user_login`, `is_delete`)")
                // tracked_subscriptions has the same shape of ownership and soft delete as
                // warranties, with period and next_payment_date in place of the warranty dates. It
                // also has an is_active flag that has no default.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `tracked_subscriptions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `user_login` TEXT NOT NULL, `title` TEXT NOT NULL, `category` TEXT NOT NULL, `price` REAL, `period` TEXT NOT NULL, `start_date` TEXT NOT NULL, `next_payment_date` TEXT NOT NULL, `notify_enabled` INTEGER NOT NULL, `notify_days_before` INTEGER NOT NULL, `is_active` INTEGER NOT NULL, `notes` TEXT NOT NULL, `is_delete` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tracked_subscriptions_user_login` ON `tracked_subscriptions` (`user_login`)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tracked_subscriptions_user_login_is_delete` ON `tracked_subscriptions` (`user_login`, `is_delete`)")
                // room_master_table is Room's own bookkeeping table. It is not part of the entity
                // list, so it is absent from dropAllTables, the invalidation tracker and
                // clearAllTables.
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE keeps exactly one hash row at id 42, overwriting any earlier
                // one. The stored text must equal the first hash passed to the delegate, or the
                // next open reports that the schema changed without a version change.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '656fcf854afb7f4c0a1d047a9ac6a39b')")
            }

            // Room calls this when it rebuilds the file destructively instead of migrating it. The
            // indexes go away with their tables. room_master_table is not dropped here, because
            // createAllTables rewrites its row when the tables are created again.
            public override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `users`")
                connection.execSQL("DROP TABLE IF EXISTS `accounts`")
                connection.execSQL("DROP TABLE IF EXISTS `profiles`")
                connection.execSQL("DROP TABLE IF EXISTS `categories`")
                connection.execSQL("DROP TABLE IF EXISTS `cash_flows`")
                connection.execSQL("DROP TABLE IF EXISTS `metadata_repeat`")
                connection.execSQL("DROP TABLE IF EXISTS `reminders`")
                connection.execSQL("DROP TABLE IF EXISTS `notification_settings`")
                connection.execSQL("DROP TABLE IF EXISTS `notification_state`")
                connection.execSQL("DROP TABLE IF EXISTS `legal_consents`")
                connection.execSQL("DROP TABLE IF EXISTS `scenario`")
                connection.execSQL("DROP TABLE IF EXISTS `scenario_backup_cash_flows`")
                connection.execSQL("DROP TABLE IF EXISTS `scenario_backup_metadata_repeat`")
                connection.execSQL("DROP TABLE IF EXISTS `cashback_categories`")
                connection.execSQL("DROP TABLE IF EXISTS `credits`")
                connection.execSQL("DROP TABLE IF EXISTS `credit_early_repayments`")
                connection.execSQL("DROP TABLE IF EXISTS `credit_payment_overrides`")
                connection.execSQL("DROP TABLE IF EXISTS `challenge_participations`")
                connection.execSQL("DROP TABLE IF EXISTS `warranties`")
                connection.execSQL("DROP TABLE IF EXISTS `tracked_subscriptions`")
            }

            // Nothing runs after the tables are created, so a new file holds only empty tables
            // plus the hash row.
            public override fun onCreate(connection: SQLiteConnection): Unit = Unit

            // This runs on every open, including the first. Turning on foreign keys must happen
            // before any DAO writes: SQLite leaves enforcement off by default on each connection,
            // and without it none of the ON DELETE CASCADE rules fire.
            public override fun onOpen(connection: SQLiteConnection) {
                connection.execSQL("PRAGMA foreign_keys = ON")
                // This starts Room's change tracking on this connection. Queries observed through
                // the DAOs only see writes to the twenty tracked tables after this step.
                internalInitInvalidationTracker(connection)
            }

            // Before migrations run, Room removes the sync triggers it keeps for FTS tables so
            // that migration SQL is not affected by them. This schema creates no FTS table, so
            // normally no such triggers exist here.
            public override fun onPreMigrate(connection: SQLiteConnection): Unit = dropFtsSyncTriggers(connection)

            // No extra work runs after migrations. Validation has already happened in
            // onValidateSchema by the time Room calls this.
            public override fun onPostMigrate(connection: SQLiteConnection): Unit = Unit

            // Room calls this after migrations to confirm that the file matches what the entities
            // expect. Tables are checked in the same order as in createAllTables, and the method
            // returns at the first mismatch. A broken accounts table is therefore reported alone,
            // and the tables after it are not checked until it passes. The open then fails with
            // the returned message instead of handing out a database.
            public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
                // The map keys are column names, so the expected column set is compared by name
                // and the order of the put calls does not matter.
                val _columnsUsers: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // The Column arguments are the name, the declared type, NOT NULL, the position in
                // the primary key (0 means not part of it), the default as SQL text, and the
                // origin. Here login is TEXT, required and the first and only key column, matching
                // PRIMARY KEY(login).
                _columnsUsers.put("login", TableInfo.Column("login", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsUsers.put("hash", TableInfo.Column("hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsUsers.put("salt", TableInfo.Column("salt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsUsers.put("email", TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsUsers.put("sync_date", TableInfo.Column("sync_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsUsers.put("subscription", TableInfo.Column("subscription", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsUsers.put("subscription_until", TableInfo.Column("subscription_until", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsUsers.put("reg_complete", TableInfo.Column("reg_complete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsUsers.put("simple_reg", TableInfo.Column("simple_reg", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsUsers.put("create_date", TableInfo.Column("create_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsUsers.put("consent_version", TableInfo.Column("consent_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsUsers.put("consent_accepted_at", TableInfo.Column("consent_accepted_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // When the expected column carries a default, the live column must report the same
                // default text. A migration that added subscription_version without DEFAULT 0
                // would fail here. When the expected default is null, as for most columns, the
                // live default is not compared.
                _columnsUsers.put("subscription_version", TableInfo.Column("subscription_version", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
                _columnsUsers.put("is_creator", TableInfo.Column("is_creator", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
                _columnsUsers.put("server_account_created", TableInfo.Column("server_account_created", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
                _columnsUsers.put("restore_pending", TableInfo.Column("restore_pending", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
                // Empty sets mean the expected users table has no foreign keys of its own and no
                // indexes besides its primary key, so a live table with any extra index would not
                // match.
                val _foreignKeysUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesUsers: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoUsers: TableInfo = TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers)
                val _existingUsers: TableInfo = read(connection, "users")
                // The comparison covers the table name, columns, foreign keys and indexes. A live
                // users table that lacks restore_pending has 15 columns against the expected 16
                // and takes the failure branch.
                if (!_infoUsers.equals(_existingUsers)) {
                    // trimMargin strips everything up to each bar. The message reads: the table
                    // name and entity class, then "Expected:" with the expected description, a
                    // blank line, then "Found:" with the live one. This lets a reader compare the
                    // two descriptions directly.
                    return RoomOpenDelegate.ValidationResult(false, """
                            |users(ru.pritabex.apprageledger.model.entity.User).
                            | Expected:
                            |""".trimMargin() + _infoUsers + """
                            |
                            | Found:
                            |""".trimMargin() + _existingUsers)
                }
                val _columnsAccounts: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsAccounts.put("uuid", TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAccounts.put("label", TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAccounts.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAccounts.put("user_login", TableInfo.Column("user_login", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAccounts.put("is_delete", TableInfo.Column("is_delete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAccounts.put("last_date", TableInfo.Column("last_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAccounts.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAccounts.put("challenge_key", TableInfo.Column("challenge_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysAccounts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                // The ForeignKey arguments are the parent table, the ON DELETE action, the ON
                // UPDATE action, the child columns and the parent columns. A live accounts table
                // whose foreign key lacked CASCADE would therefore fail validation even if every
                // column matched.
                _foreignKeysAccounts.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", listOf("user_login"), listOf("login")))
                val _indicesAccounts: MutableSet<TableInfo.Index> = mutableSetOf()
                // The Index arguments are the name, uniqueness, the columns and one sort order per
                // column. Names are compared exactly, so a migration that created the same index
                // under another name would fail validation.
                _indicesAccounts.add(TableInfo.Index("index_accounts_user_login", false, listOf("user_login"), listOf("ASC")))
                val _infoAccounts: TableInfo = TableInfo("accounts", _columnsAccounts, _foreignKeysAccounts, _indicesAccounts)
                val _existingAccounts: TableInfo = read(connection, "accounts")
                if (!_infoAccounts.equals(_existingAccounts)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |accounts(ru.pritabex.apprageledger.model.entity.Account).
                            | Expected:
                            |""".trimMargin() + _infoAccounts + """
                            |
                            | Found:
                            |""".trimMargin() + _existingAccounts)
                }
                val _columnsProfiles: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsProfiles.put("user_login", TableInfo.Column("user_login", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsProfiles.put("last_acc_guid", TableInfo.Column("last_acc_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsProfiles.put("last_acc_name", TableInfo.Column("last_acc_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysProfiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                _foreignKeysProfiles.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", listOf("user_login"), listOf("login")))
                val _indicesProfiles: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoProfiles: TableInfo = TableInfo("profiles", _columnsProfiles, _foreignKeysProfiles, _indicesProfiles)
                val _existingProfiles: TableInfo = read(connection, "profiles")
                if (!_infoProfiles.equals(_existingProfiles)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |profiles(ru.pritabex.apprageledger.model.entity.Profile).
                            | Expected:
                            |""".trimMargin() + _infoProfiles + """
                            |
                            | Found:
                            |""".trimMargin() + _existingProfiles)
                }
                val _columnsCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsCategories.put("uuid", TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCategories.put("user_login", TableInfo.Column("user_login", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCategories.put("order", TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCategories.put("icon_path", TableInfo.Column("icon_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCategories.put("is_basic", TableInfo.Column("is_basic", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCategories.put("is_delete", TableInfo.Column("is_delete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCategories.put("is_default_income", TableInfo.Column("is_default_income", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCategories.put("is_default_expense", TableInfo.Column("is_default_expense", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCategories.put("last_date", TableInfo.Column("last_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                _foreignKeysCategories.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", listOf("user_login"), listOf("login")))
                val _indicesCategories: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesCategories.add(TableInfo.Index("index_categories_user_login", false, listOf("user_login"), listOf("ASC")))
                // This is the only index on categories marked unique. A migration that creates it
                // without UNIQUE, or with the columns in the other order, would not match.
                _indicesCategories.add(TableInfo.Index("index_categories_user_login_name", true, listOf("user_login", "name"), listOf("ASC", "ASC")))
                val _infoCategories: TableInfo = TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories)
                val _existingCategories: TableInfo = read(connection, "categories")
                if (!_infoCategories.equals(_existingCategories)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |categories(ru.pritabex.apprageledger.model.entity.Category).
                            | Expected:
                            |""".trimMargin() + _infoCategories + """
                            |
                            | Found:
                            |""".trimMargin() + _existingCategories)
                }
                val _columnsCashFlows: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsCashFlows.put("uuid", TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashFlows.put("uuid_group", TableInfo.Column("uuid_group", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashFlows.put("date", TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashFlows.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashFlows.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashFlows.put("units", TableInfo.Column("units", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashFlows.put("is_complete", TableInfo.Column("is_complete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashFlows.put("account_id", TableInfo.Column("account_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashFlows.put("is_delete", TableInfo.Column("is_delete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashFlows.put("remind_on_date", TableInfo.Column("remind_on_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashFlows.put("last_date", TableInfo.Column("last_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashFlows.put("transfer_id", TableInfo.Column("transfer_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysCashFlows: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                // This check mirrors the cascade from accounts to cash_flows. Removing or changing
                // it in a migration would break validation as well as the deletion of child flows.
                _foreignKeysCashFlows.add(TableInfo.ForeignKey("accounts", "CASCADE", "NO ACTION", listOf("account_id"), listOf("uuid")))
                val _indicesCashFlows: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesCashFlows.add(TableInfo.Index("index_cash_flows_uuid_group", false, listOf("uuid_group"), listOf("ASC")))
                _indicesCashFlows.add(TableInfo.Index("index_cash_flows_account_id", false, listOf("account_id"), listOf("ASC")))
                _indicesCashFlows.add(TableInfo.Index("index_cash_flows_date", false, listOf("date"), listOf("ASC")))
                _indicesCashFlows.add(TableInfo.Index("index_cash_flows_last_date", false, listOf("last_date"), listOf("ASC")))
                _indicesCashFlows.add(TableInfo.Index("index_cash_flows_transfer_id", false, listOf("transfer_id"), listOf("ASC")))
                val _infoCashFlows: TableInfo = TableInfo("cash_flows", _columnsCashFlows, _foreignKeysCashFlows, _indicesCashFlows)
                val _existingCashFlows: TableInfo = read(connection, "cash_flows")
                if (!_infoCashFlows.equals(_existingCashFlows)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |cash_flows(ru.pritabex.apprageledger.model.entity.CashFlow).
                            | Expected:
                            |""".trimMargin() + _infoCashFlows + """
                            |
                            | Found:
                            |""".trimMargin() + _existingCashFlows)
                }
                val _columnsMetadataRepeat: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsMetadataRepeat.put("uuid", TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMetadataRepeat.put("period", TableInfo.Column("period", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMetadataRepeat.put("is_limit", TableInfo.Column("is_limit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMetadataRepeat.put("quantity_repeats", TableInfo.Column("quantity_repeats", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMetadataRepeat.put("date_start", TableInfo.Column("date_start", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMetadataRepeat.put("date_end", TableInfo.Column("date_end", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMetadataRepeat.put("account_id", TableInfo.Column("account_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMetadataRepeat.put("is_delete", TableInfo.Column("is_delete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMetadataRepeat.put("last_date", TableInfo.Column("last_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMetadataRepeat.put("transfer_to_account_id", TableInfo.Column("transfer_to_account_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMetadataRepeat.put("transfer_amount", TableInfo.Column("transfer_amount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMetadataRepeat.put("transfer_description", TableInfo.Column("transfer_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysMetadataRepeat: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                _foreignKeysMetadataRepeat.add(TableInfo.ForeignKey("accounts", "CASCADE", "NO ACTION", listOf("account_id"), listOf("uuid")))
                val _indicesMetadataRepeat: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesMetadataRepeat.add(TableInfo.Index("index_metadata_repeat_account_id", false, listOf("account_id"), listOf("ASC")))
                _indicesMetadataRepeat.add(TableInfo.Index("index_metadata_repeat_last_date", false, listOf("last_date"), listOf("ASC")))
                val _infoMetadataRepeat: TableInfo = TableInfo("metadata_repeat", _columnsMetadataRepeat, _foreignKeysMetadataRepeat, _indicesMetadataRepeat)
                val _existingMetadataRepeat: TableInfo = read(connection, "metadata_repeat")
                if (!_infoMetadataRepeat.equals(_existingMetadataRepeat)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |metadata_repeat(ru.pritabex.apprageledger.model.entity.MetadataRepeat).
                            | Expected:
                            |""".trimMargin() + _infoMetadataRepeat + """
                            |
                            | Found:
                            |""".trimMargin() + _existingMetadataRepeat)
                }
                val _columnsReminders: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsReminders.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                // The default is kept as SQL text including its quotes, exactly as it appears in
                // the DEFAULT clause. The live column has to report the same literal.
                _columnsReminders.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
                _columnsReminders.put("user_login", TableInfo.Column("user_login", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsReminders.put("hour", TableInfo.Column("hour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsReminders.put("minute", TableInfo.Column("minute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsReminders.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsReminders.put("last_date", TableInfo.Column("last_date", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
                _columnsReminders.put("is_delete", TableInfo.Column("is_delete", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysReminders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                _foreignKeysReminders.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", listOf("user_login"), listOf("login")))
                val _indicesReminders: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesReminders.add(TableInfo.Index("index_reminders_user_login", false, listOf("user_login"), listOf("ASC")))
                // Both unique indexes from createAllTables must exist with uniqueness set. Listing
                // three indexes here means a migration has to create all three before the file
                // opens.
                _indicesReminders.add(TableInfo.Index("index_reminders_user_login_uuid", true, listOf("user_login", "uuid"), listOf("ASC", "ASC")))
                _indicesReminders.add(TableInfo.Index("index_reminders_user_login_hour_minute", true, listOf("user_login", "hour", "minute"), listOf("ASC", "ASC", "ASC")))
                val _infoReminders: TableInfo = TableInfo("reminders", _columnsReminders, _foreignKeysReminders, _indicesReminders)
                val _existingReminders: TableInfo = read(connection, "reminders")
                if (!_infoReminders.equals(_existingReminders)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |reminders(ru.pritabex.apprageledger.model.entity.Reminder).
                            | Expected:
                            |""".trimMargin() + _infoReminders + """
                            |
                            | Found:
                            |""".trimMargin() + _existingReminders)
                }
                val _columnsNotificationSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsNotificationSettings.put("user_login", TableInfo.Column("user_login", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNotificationSettings.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNotificationSettings.put("defaults_seeded", TableInfo.Column("defaults_seeded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // The expected defaults 1, 12, 0 and 1 match the DEFAULT clauses of
                // notification_settings. A migration that added these columns with other defaults
                // would fail here.
                _columnsNotificationSettings.put("cashback_enabled", TableInfo.Column("cashback_enabled", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY))
                _columnsNotificationSettings.put("cashback_hour", TableInfo.Column("cashback_hour", "INTEGER", true, 0, "12", TableInfo.CREATED_FROM_ENTITY))
                _columnsNotificationSettings.put("cashback_minute", TableInfo.Column("cashback_minute", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
                _columnsNotificationSettings.put("cashback_day", TableInfo.Column("cashback_day", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysNotificationSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                _foreignKeysNotificationSettings.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", listOf("user_login"), listOf("login")))
                val _indicesNotificationSettings: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoNotificationSettings: TableInfo = TableInfo("notification_settings", _columnsNotificationSettings, _foreignKeysNotificationSettings, _indicesNotificationSettings)
                val _existingNotificationSettings: TableInfo = read(connection, "notification_settings")
                if (!_infoNotificationSettings.equals(_existingNotificationSettings)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |notification_settings(ru.pritabex.apprageledger.model.entity.NotificationSettings).
                            | Expected:
                            |""".trimMargin() + _infoNotificationSettings + """
                            |
                            | Found:
                            |""".trimMargin() + _existingNotificationSettings)
                }
                val _columnsNotificationState: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // notification_state expects only its two columns, with no foreign keys or indexes
                // beyond the integer primary key.
                _columnsNotificationState.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsNotificationState.put("active_login", TableInfo.Column("active_login", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysNotificationState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesNotificationState: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoNotificationState: TableInfo = TableInfo("notification_state", _columnsNotificationState, _foreignKeysNotificationState, _indicesNotificationState)
                val _existingNotificationState: TableInfo = read(connection, "notification_state")
                if (!_infoNotificationState.equals(_existingNotificationState)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |notification_state(ru.pritabex.apprageledger.model.entity.NotificationState).
                            | Expected:
                            |""".trimMargin() + _infoNotificationState + """
                            |
                            | Found:
                            |""".trimMargin() + _existingNotificationState)
                }
                val _columnsLegalConsents: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsLegalConsents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLegalConsents.put("user_login", TableInfo.Column("user_login", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLegalConsents.put("document_version", TableInfo.Column("document_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLegalConsents.put("accepted_at", TableInfo.Column("accepted_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLegalConsents.put("source", TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysLegalConsents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                _foreignKeysLegalConsents.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", listOf("user_login"), listOf("login")))
                val _indicesLegalConsents: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesLegalConsents.add(TableInfo.Index("index_legal_consents_user_login_accepted_at", false, listOf("user_login", "accepted_at"), listOf("ASC", "ASC")))
                val _infoLegalConsents: TableInfo = TableInfo("legal_consents", _columnsLegalConsents, _foreignKeysLegalConsents, _indicesLegalConsents)
                val _existingLegalConsents: TableInfo = read(connection, "legal_consents")
                if (!_infoLegalConsents.equals(_existingLegalConsents)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |legal_consents(ru.pritabex.apprageledger.model.entity.LegalConsent).
                            | Expected:
                            |""".trimMargin() + _infoLegalConsents + """
                            |
                            | Found:
                            |""".trimMargin() + _existingLegalConsents)
                }
                val _columnsScenario: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsScenario.put("uuid", TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenario.put("user_login", TableInfo.Column("user_login", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenario.put("created_at", TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenario.put("is_active", TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysScenario: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesScenario: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoScenario: TableInfo = TableInfo("scenario", _columnsScenario, _foreignKeysScenario, _indicesScenario)
                val _existingScenario: TableInfo = read(connection, "scenario")
                if (!_infoScenario.equals(_existingScenario)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |scenario(ru.pritabex.apprageledger.model.entity.Scenario).
                            | Expected:
                            |""".trimMargin() + _infoScenario + """
                            |
                            | Found:
                            |""".trimMargin() + _existingScenario)
                }
                val _columnsScenarioBackupCashFlows: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // Positions 1 and 2 encode the composite key PRIMARY KEY(scenario_id, uuid).
                // Swapping the key order in a migration changes these positions and fails
                // validation.
                _columnsScenarioBackupCashFlows.put("scenario_id", TableInfo.Column("scenario_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupCashFlows.put("uuid", TableInfo.Column("uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupCashFlows.put("uuid_group", TableInfo.Column("uuid_group", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupCashFlows.put("date", TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupCashFlows.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupCashFlows.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupCashFlows.put("units", TableInfo.Column("units", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupCashFlows.put("is_complete", TableInfo.Column("is_complete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupCashFlows.put("account_id", TableInfo.Column("account_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupCashFlows.put("is_delete", TableInfo.Column("is_delete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupCashFlows.put("remind_on_date", TableInfo.Column("remind_on_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupCashFlows.put("last_date", TableInfo.Column("last_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupCashFlows.put("transfer_id", TableInfo.Column("transfer_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysScenarioBackupCashFlows: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesScenarioBackupCashFlows: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoScenarioBackupCashFlows: TableInfo = TableInfo("scenario_backup_cash_flows", _columnsScenarioBackupCashFlows, _foreignKeysScenarioBackupCashFlows, _indicesScenarioBackupCashFlows)
                val _existingScenarioBackupCashFlows: TableInfo = read(connection, "scenario_backup_cash_flows")
                if (!_infoScenarioBackupCashFlows.equals(_existingScenarioBackupCashFlows)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |scenario_backup_cash_flows(ru.pritabex.apprageledger.model.entity.ScenarioBackupCashFlow).
                            | Expected:
                            |""".trimMargin() + _infoScenarioBackupCashFlows + """
                            |
                            | Found:
                            |""".trimMargin() + _existingScenarioBackupCashFlows)
                }
                val _columnsScenarioBackupMetadataRepeat: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // Like the cash-flow copy, this table is keyed first by scenario_id and then by
                // uuid, and it carries no foreign keys.
                _columnsScenarioBackupMetadataRepeat.put("scenario_id", TableInfo.Column("scenario_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupMetadataRepeat.put("uuid", TableInfo.Column("uuid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupMetadataRepeat.put("period", TableInfo.Column("period", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupMetadataRepeat.put("is_limit", TableInfo.Column("is_limit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupMetadataRepeat.put("quantity_repeats", TableInfo.Column("quantity_repeats", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupMetadataRepeat.put("date_start", TableInfo.Column("date_start", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupMetadataRepeat.put("date_end", TableInfo.Column("date_end", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupMetadataRepeat.put("account_id", TableInfo.Column("account_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupMetadataRepeat.put("is_delete", TableInfo.Column("is_delete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupMetadataRepeat.put("last_date", TableInfo.Column("last_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupMetadataRepeat.put("transfer_to_account_id", TableInfo.Column("transfer_to_account_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupMetadataRepeat.put("transfer_amount", TableInfo.Column("transfer_amount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsScenarioBackupMetadataRepeat.put("transfer_description", TableInfo.Column("transfer_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysScenarioBackupMetadataRepeat: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesScenarioBackupMetadataRepeat: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoScenarioBackupMetadataRepeat: TableInfo = TableInfo("scenario_backup_metadata_repeat", _columnsScenarioBackupMetadataRepeat, _foreignKeysScenarioBackupMetadataRepeat, _indicesScenarioBackupMetadataRepeat)
                val _existingScenarioBackupMetadataRepeat: TableInfo = read(connection, "scenario_backup_metadata_repeat")
                if (!_infoScenarioBackupMetadataRepeat.equals(_existingScenarioBackupMetadataRepeat)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |scenario_backup_metadata_repeat(ru.pritabex.apprageledger.model.entity.ScenarioBackupMetadataRepeat).
                            | Expected:
                            |""".trimMargin() + _infoScenarioBackupMetadataRepeat + """
                            |
                            | Found:
                            |""".trimMargin() + _existingScenarioBackupMetadataRepeat)
                }
                val _columnsCashbackCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsCashbackCategories.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashbackCategories.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashbackCategories.put("user_login", TableInfo.Column("user_login", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashbackCategories.put("bank_key", TableInfo.Column("bank_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashbackCategories.put("bank_name", TableInfo.Column("bank_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashbackCategories.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashbackCategories.put("percent", TableInfo.Column("percent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashbackCategories.put("last_date", TableInfo.Column("last_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCashbackCategories.put("is_delete", TableInfo.Column("is_delete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // Of all the cashback columns, only is_active has a default, so it is the only one
                // whose live default is compared.
                _columnsCashbackCategories.put("is_active", TableInfo.Column("is_active", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysCashbackCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesCashbackCategories: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesCashbackCategories.add(TableInfo.Index("index_cashback_categories_user_login_uuid", true, listOf("user_login", "uuid"), listOf("ASC", "ASC")))
                val _infoCashbackCategories: TableInfo = TableInfo("cashback_categories", _columnsCashbackCategories, _foreignKeysCashbackCategories, _indicesCashbackCategories)
                val _existingCashbackCategories: TableInfo = read(connection, "cashback_categories")
                if (!_infoCashbackCategories.equals(_existingCashbackCategories)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |cashback_categories(ru.pritabex.apprageledger.model.entity.CashbackCategory).
                            | Expected:
                            |""".trimMargin() + _infoCashbackCategories + """
                            |
                            | Found:
                            |""".trimMargin() + _existingCashbackCategories)
                }
                val _columnsCredits: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsCredits.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("user_login", TableInfo.Column("user_login", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // The default text includes the SQL quotes around base. The bank_name default on
                // the next line is compared the same way, as the quoted literal from the CREATE
                // statement.
                _columnsCredits.put("bank_key", TableInfo.Column("bank_key", "TEXT", true, 0, "'base'", TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("bank_name", TableInfo.Column("bank_name", "TEXT", true, 0, "'Все банки'", TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("principal", TableInfo.Column("principal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("rate", TableInfo.Column("rate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("term_months", TableInfo.Column("term_months", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("monthly_payment", TableInfo.Column("monthly_payment", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("issue_date", TableInfo.Column("issue_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("first_payment_date", TableInfo.Column("first_payment_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("payment_day", TableInfo.Column("payment_day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("notify_enabled", TableInfo.Column("notify_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("notify_days_before", TableInfo.Column("notify_days_before", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("notify_hour", TableInfo.Column("notify_hour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("created_at", TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCredits.put("is_delete", TableInfo.Column("is_delete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysCredits: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesCredits: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesCredits.add(TableInfo.Index("index_credits_user_login", false, listOf("user_login"), listOf("ASC")))
                _indicesCredits.add(TableInfo.Index("index_credits_user_login_uuid", true, listOf("user_login", "uuid"), listOf("ASC", "ASC")))
                val _infoCredits: TableInfo = TableInfo("credits", _columnsCredits, _foreignKeysCredits, _indicesCredits)
                val _existingCredits: TableInfo = read(connection, "credits")
                if (!_infoCredits.equals(_existingCredits)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |credits(ru.pritabex.apprageledger.model.entity.Credit).
                            | Expected:
                            |""".trimMargin() + _infoCredits + """
                            |
                            | Found:
                            |""".trimMargin() + _existingCredits)
                }
                val _columnsCreditEarlyRepayments: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsCreditEarlyRepayments.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCreditEarlyRepayments.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCreditEarlyRepayments.put("user_login", TableInfo.Column("user_login", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCreditEarlyRepayments.put("credit_uuid", TableInfo.Column("credit_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCreditEarlyRepayments.put("date", TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCreditEarlyRepayments.put("amount", TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCreditEarlyRepayments.put("mode", TableInfo.Column("mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCreditEarlyRepayments.put("created_at", TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCreditEarlyRepayments.put("is_delete", TableInfo.Column("is_delete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysCreditEarlyRepayments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesCreditEarlyRepayments: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesCreditEarlyRepayments.add(TableInfo.Index("index_credit_early_repayments_user_login", false, listOf("user_login"), listOf("ASC")))
                _indicesCreditEarlyRepayments.add(TableInfo.Index("index_credit_early_repayments_credit_uuid", false, listOf("credit_uuid"), listOf("ASC")))
                _indicesCreditEarlyRepayments.add(TableInfo.Index("index_credit_early_repayments_user_login_uuid", true, listOf("user_login", "uuid"), listOf("ASC", "ASC")))
                val _infoCreditEarlyRepayments: TableInfo = TableInfo("credit_early_repayments", _columnsCreditEarlyRepayments, _foreignKeysCreditEarlyRepayments, _indicesCreditEarlyRepayments)
                val _existingCreditEarlyRepayments: TableInfo = read(connection, "credit_early_repayments")
                if (!_infoCreditEarlyRepayments.equals(_existingCreditEarlyRepayments)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |credit_early_repayments(ru.pritabex.apprageledger.model.entity.CreditEarlyRepayment).
                            | Expected:
                            |""".trimMargin() + _infoCreditEarlyRepayments + """
                            |
                            | Found:
                            |""".trimMargin() + _existingCreditEarlyRepayments)
                }
                val _columnsCreditPaymentOverrides: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsCreditPaymentOverrides.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCreditPaymentOverrides.put("user_login", TableInfo.Column("user_login", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCreditPaymentOverrides.put("credit_uuid", TableInfo.Column("credit_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCreditPaymentOverrides.put("payment_date", TableInfo.Column("payment_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCreditPaymentOverrides.put("interest", TableInfo.Column("interest", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCreditPaymentOverrides.put("principal", TableInfo.Column("principal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsCreditPaymentOverrides.put("is_delete", TableInfo.Column("is_delete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysCreditPaymentOverrides: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesCreditPaymentOverrides: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesCreditPaymentOverrides.add(TableInfo.Index("index_credit_payment_overrides_user_login", false, listOf("user_login"), listOf("ASC")))
                // The three-column unique index is named after all its columns. Its column order
                // must stay user_login, credit_uuid, payment_date for validation to pass.
                _indicesCreditPaymentOverrides.add(TableInfo.Index("index_credit_payment_overrides_user_login_credit_uuid_payment_date", true, listOf("user_login", "credit_uuid", "payment_date"), listOf("ASC", "ASC", "ASC")))
                val _infoCreditPaymentOverrides: TableInfo = TableInfo("credit_payment_overrides", _columnsCreditPaymentOverrides, _foreignKeysCreditPaymentOverrides, _indicesCreditPaymentOverrides)
                val _existingCreditPaymentOverrides: TableInfo = read(connection, "credit_payment_overrides")
                if (!_infoCreditPaymentOverrides.equals(_existingCreditPaymentOverrides)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |credit_payment_overrides(ru.pritabex.apprageledger.model.entity.CreditPaymentOverride).
                            | Expected:
                            |""".trimMargin() + _infoCreditPaymentOverrides + """
                            |
                            | Found:
                            |""".trimMargin() + _existingCreditPaymentOverrides)
                }
                val _columnsChallengeParticipations: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsChallengeParticipations.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChallengeParticipations.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChallengeParticipations.put("user_login", TableInfo.Column("user_login", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChallengeParticipations.put("challenge_key", TableInfo.Column("challenge_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChallengeParticipations.put("account_uuid", TableInfo.Column("account_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChallengeParticipations.put("joined_at", TableInfo.Column("joined_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChallengeParticipations.put("streak_days", TableInfo.Column("streak_days", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChallengeParticipations.put("last_topup_date", TableInfo.Column("last_topup_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsChallengeParticipations.put("is_delete", TableInfo.Column("is_delete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysChallengeParticipations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesChallengeParticipations: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesChallengeParticipations.add(TableInfo.Index("index_challenge_participations_user_login", false, listOf("user_login"), listOf("ASC")))
                // Uniqueness here is what enforces one participation per challenge for each user,
                // so the expected flag must be true.
                _indicesChallengeParticipations.add(TableInfo.Index("index_challenge_participations_user_login_challenge_key", true, listOf("user_login", "challenge_key"), listOf("ASC", "ASC")))
                val _infoChallengeParticipations: TableInfo = TableInfo("challenge_participations", _columnsChallengeParticipations, _foreignKeysChallengeParticipations, _indicesChallengeParticipations)
                val _existingChallengeParticipations: TableInfo = read(connection, "challenge_participations")
                if (!_infoChallengeParticipations.equals(_existingChallengeParticipations)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |challenge_participations(ru.pritabex.apprageledger.model.entity.ChallengeParticipation).
                            | Expected:
                            |""".trimMargin() + _infoChallengeParticipations + """
                            |
                            | Found:
                            |""".trimMargin() + _existingChallengeParticipations)
                }
                val _columnsWarranties: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsWarranties.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("user_login", TableInfo.Column("user_login", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("model", TableInfo.Column("model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("serial_number", TableInfo.Column("serial_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("store", TableInfo.Column("store", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("price", TableInfo.Column("price", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("start_date", TableInfo.Column("start_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("end_date", TableInfo.Column("end_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("notify_enabled", TableInfo.Column("notify_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("notify_days_before", TableInfo.Column("notify_days_before", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("is_delete", TableInfo.Column("is_delete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("created_at", TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsWarranties.put("updated_at", TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysWarranties: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesWarranties: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesWarranties.add(TableInfo.Index("index_warranties_user_login", false, listOf("user_login"), listOf("ASC")))
                // The warranties indexes are both non-unique. Two warranties with the same user
                // and deletion flag are normal, and only the index definitions themselves are
                // compared.
                _indicesWarranties.add(TableInfo.Index("index_warranties_user_login_is_delete", false, listOf("user_login", "is_delete"), listOf("ASC", "ASC")))
                val _infoWarranties: TableInfo = TableInfo("warranties", _columnsWarranties, _foreignKeysWarranties, _indicesWarranties)
                val _existingWarranties: TableInfo = read(connection, "warranties")
                if (!_infoWarranties.equals(_existingWarranties)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |warranties(ru.pritabex.apprageledger.model.entity.Warranty).
                            | Expected:
                            |""".trimMargin() + _infoWarranties + """
                            |
                            | Found:
                            |""".trimMargin() + _existingWarranties)
                }
                val _columnsTrackedSubscriptions: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsTrackedSubscriptions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTrackedSubscriptions.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTrackedSubscriptions.put("user_login", TableInfo.Column("user_login", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTrackedSubscriptions.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTrackedSubscriptions.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTrackedSubscriptions.put("price", TableInfo.Column("price", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTrackedSubscriptions.put("period", TableInfo.Column("period", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTrackedSubscriptions.put("start_date", TableInfo.Column("start_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTrackedSubscriptions.put("next_payment_date", TableInfo.Column("next_payment_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTrackedSubscriptions.put("notify_enabled", TableInfo.Column("notify_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTrackedSubscriptions.put("notify_days_before", TableInfo.Column("notify_days_before", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTrackedSubscriptions.put("is_active", TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTrackedSubscriptions.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTrackedSubscriptions.put("is_delete", TableInfo.Column("is_delete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTrackedSubscriptions.put("created_at", TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsTrackedSubscriptions.put("updated_at", TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysTrackedSubscriptions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesTrackedSubscriptions: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesTrackedSubscriptions.add(TableInfo.Index("index_tracked_subscriptions_user_login", false, listOf("user_login"), listOf("ASC")))
                _indicesTrackedSubscriptions.add(TableInfo.Index("index_tracked_subscriptions_user_login_is_delete", false, listOf("user_login", "is_delete"), listOf("ASC", "ASC")))
                val _infoTrackedSubscriptions: TableInfo = TableInfo("tracked_subscriptions", _columnsTrackedSubscriptions, _foreignKeysTrackedSubscriptions, _indicesTrackedSubscriptions)
                val _existingTrackedSubscriptions: TableInfo = read(connection, "tracked_subscriptions")
                if (!_infoTrackedSubscriptions.equals(_existingTrackedSubscriptions)) {
                    return RoomOpenDelegate.ValidationResult(false, """
                            |tracked_subscriptions(ru.pritabex.apprageledger.model.entity.TrackedSubscription).
                            | Expected:
                            |""".trimMargin() + _infoTrackedSubscriptions + """
                            |
                            | Found:
                            |""".trimMargin() + _existingTrackedSubscriptions)
                }
                // The method reaches this point only after all twenty tables have matched, so a
                // passing result means every table, foreign key and index listed above is present
                // in the expected form.
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    /**
     * This builds the tracker that records which tables were written, so observed queries from the
     * DAOs can re-run after a write.
     */
    protected override fun createInvalidationTracker(): InvalidationTracker {
        // The shadow map is left empty because no FTS table exists, and the view map is empty
        // because the schema defines no views.
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
        // Every one of the twenty tables is listed. A write to any of them marks it changed and
        // wakes the observers of queries that read it. A table left out of this list would never
        // notify its observers.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "users", "accounts", "profiles", "categories", "cash_flows", "metadata_repeat", "reminders", "notification_settings", "notification_state", "legal_consents", "scenario", "scenario_backup_cash_flows", "scenario_backup_metadata_repeat", "cashback_categories", "credits", "credit_early_repayments", "credit_payment_overrides", "challenge_participations", "warranties", "tracked_subscriptions")
    }

    /**
     * This deletes the rows of every table while keeping the tables, the indexes and the hash row.
     * The file therefore stays at the same version and passes validation afterwards.
     */
    public override fun clearAllTables() {
        // The true flag tells performClear that these tables take part in foreign keys, so it has
        // to handle them accordingly. accounts, profiles, categories, reminders,
        // notification_settings, legal_consents, cash_flows and metadata_repeat all point at
        // another table in this list.
        super.performClear(true, "users", "accounts", "profiles", "categories", "cash_flows", "metadata_repeat", "reminders", "notification_settings", "notification_state", "legal_consents", "scenario", "scenario_backup_cash_flows", "scenario_backup_metadata_repeat", "cashback_categories", "credits", "credit_early_repayments", "credit_payment_overrides", "challenge_participations", "warranties", "tracked_subscriptions")
    }

    /**
     * Room uses this map to check that every type converter a DAO needs was given to the database
     * builder. Keys are the DAO interfaces and values are the converter classes their
     * implementations ask for.
     */
    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        // Each entry asks the DAO implementation's companion for its list of required converters,
        // so adding a converter to a DAO changes this map without editing this method.
        _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(ProfileDao::class, ProfileDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(AccountDao::class, AccountDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(CategoryDao::class, CategoryDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(CashFlowDao::class, CashFlowDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(MetadataRepeatDao::class, MetadataRepeatDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(NotificationDao::class, NotificationDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(LegalConsentDao::class, LegalConsentDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(ScenarioDao::class, ScenarioDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(CashbackCategoryDao::class, CashbackCategoryDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(CreditDao::class, CreditDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(ChallengeDao::class, ChallengeDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(WarrantyDao::class, WarrantyDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(TrackedSubscriptionDao::class, TrackedSubscriptionDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    /**
     * The empty set means the database declares no auto-migration specs, so Room has no spec
     * instances to create or supply.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    /**
     * No automatic migrations are produced. Moving an existing file from an older version to
     * version 56 depends on the migrations given to the database builder, or on destructive
     * rebuilding through dropAllTables.
     */
    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Each getter reads its lazy field, so the first call builds the DAO and later calls return
     * the same instance. The getters do not depend on each other and may be called in any order.
     */
    public override fun userDao(): UserDao = _userDao.value

    public override fun profileDao(): ProfileDao = _profileDao.value

    public override fun accountDao(): AccountDao = _accountDao.value

    public override fun categoryDao(): CategoryDao = _categoryDao.value

    public override fun cashFlowDao(): CashFlowDao = _cashFlowDao.value

    public override fun metadataRepeatDao(): MetadataRepeatDao = _metadataRepeatDao.value

    public override fun notificationDao(): NotificationDao = _notificationDao.value

    public override fun legalConsentDao(): LegalConsentDao = _legalConsentDao.value

    public override fun scenarioDao(): ScenarioDao = _scenarioDao.value

    public override fun cashbackCategoryDao(): CashbackCategoryDao = _cashbackCategoryDao.value

    public override fun creditDao(): CreditDao = _creditDao.value

    public override fun challengeDao(): ChallengeDao = _challengeDao.value

    public override fun warrantyDao(): WarrantyDao = _warrantyDao.value

    public override fun trackedSubscriptionDao(): TrackedSubscriptionDao = _trackedSubscriptionDao.value
}
