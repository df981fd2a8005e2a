/*
 * Defines the two subscription tiers with their display name, feature list and prices, and derives
 * each tier's permissions and numeric limits from the enum constant. Boolean flags and limits are
 * computed getters that switch on `this`, so adding a constant forces every exhaustive `when`
 * below to be extended. A null limit means unlimited, and only PLUS has null limits. The
 * `nextFor*` methods name the tier to offer when a FREE limit or flag blocks an action.
 */
package ru.pritabex.apprageledger.constants

import com.google.gson.annotations.SerializedName

enum class SubscriptionType(
    val displayName: String,
    val features: List<String> = emptyList(),
    val price: Double? = null,
    val annualPrice: Double? = null,
    val isLifetime: Boolean = false
) {
    /**
     * Gson reads "FREE", "START" or "NONE" as FREE but always writes "FREE".
     */
    @SerializedName(value = "FREE", alternate= ["START", "NONE"] )
    FREE(
        displayName = "Исследователь",
        features = listOf(
            "Локальная работа",
            "Ручной backup",
            "8 категорий"
        ),
        price = 0.0
    ),
    /**
     * Any listed alias deserializes to PLUS and is written back as "PLUS".
     */
    @SerializedName(value = "PLUS", alternate= ["BASE", "MAXI", "PRO", "ADVANCED", "CREATOR", "NEVER"])
    PLUS(
        displayName = "Аналитик",
        features = listOf(
            "Синхронизация",
            "Без ограничений",
            "Расширенная аналитика"
        ),
        price = 299.0,
        annualPrice = 2990.0
    );

    val canCrudCategories: Boolean get() = this == PLUS
    /**
     * Basic categories are editable on both tiers; other categories only on PLUS, so FREE with
     * isBasic=false yields false.
     */
    fun canEditCategory(isBasic: Boolean): Boolean {
        return if (isBasic) canUpdateBasicCategories else canCrudCategories
    }
    val canUpdateBasicCategories: Boolean get() = true

    val canManageNotifications: Boolean get() = this == PLUS
    val canCreditNotifications: Boolean get() = true
    val canUseWarranty: Boolean get() = this == PLUS
    val canUseTrackedSubscriptions: Boolean get() = this == PLUS
    val canUseCreditTools: Boolean get() = true

    /**
     * Callers treat null as no cap; FREE stops at 3 accounts.
     */
    val accountLimit: Int?
        get() = when (this) {
            FREE -> 3
            PLUS -> null
        }

    val recurringLimit: Int?
        get() = when (this) {
            FREE -> 3
            PLUS -> null
        }

    val customCategoryLimit: Int?
        get() = when (this) {
            // FREE gets no custom categories at all, so its total of 8 must come from basic ones.
            FREE -> 0
            PLUS -> null
        }

    val totalCategoryLimit: Int?
        get() = when (this) {
            FREE -> 8
            PLUS -> null
        }

    val creditLimit: Int?
        get() = when (this) {
            FREE -> 2
            PLUS -> null
        }

    val cashbackLimit: Int?
        get() = when (this) {
            FREE -> 4
            PLUS -> null
        }
    val canCrudCashback: Boolean get() = this == PLUS
    /**
     * Every `nextFor*` returns PLUS even when called on PLUS, so callers cannot detect the top
     * tier from these methods.
     */
    fun nextForAccounts(): SubscriptionType = PLUS

    fun nextForRecurring(): SubscriptionType = PLUS

    fun nextForCustomCategories(): SubscriptionType = PLUS

    fun nextForCategoryManagement(): SubscriptionType = PLUS

    fun nextForBasicCategoryUpdate(): SubscriptionType = PLUS

    fun nextForNotifications(): SubscriptionType = PLUS

    fun nextForScenario(): SubscriptionType = PLUS

    fun nextForWarranty(): SubscriptionType = PLUS

    fun nextForTrackedSubscriptions(): SubscriptionType = PLUS
}
