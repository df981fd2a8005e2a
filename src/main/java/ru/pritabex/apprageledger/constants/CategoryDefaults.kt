/*
 * Lists the built-in categories to seed, each with a display order from 1 to 17 and an icon key.
 */
package ru.pritabex.apprageledger.constants

object CategoryDefaults {
    /**
     * Matches CategoryIcons.FALLBACK, the key that drawable falls back to when an icon image is
     * absent.
     */
    const val FALLBACK_ICON = "CAT_MONEY"

    /**
     * Exactly one seed is the default income category (CAPITAL) and one the default expense
     * category (TURNOVER); CategoryIcons resolves each icon key against asset file names.
     */
    val BASIC: List<CategorySeed> = listOf(
        CategorySeed("Продукты", 1, "CAT_PRODUCTS"),
        CategorySeed("Услуги", 2, "CAT_SERVICES"),
        CategorySeed(Category.CAPITAL, 3, "CAT_CAPITAL", isDefaultIncome = true),
        CategorySeed("Зарплата", 4, "CAT_SALARY"),
        CategorySeed(Category.TURNOVER, 5, "CAT_EXPENSE", isDefaultExpense = true),
        CategorySeed("Кредит", 6, "CAT_LOAN"),
        CategorySeed("Авто", 7, "CAT_AUTO"),
        CategorySeed("Развлечения", 8, "CAT_LEISURE"),
        CategorySeed("Транспорт", 9, "CAT_TRANSPORT"),
        CategorySeed("Подарки", 10, "CAT_GIFTS"),
        CategorySeed("Кафе и рестораны", 11, "CAT_CAFE"),
        CategorySeed("Дом", 12, "CAT_HOUSE"),
        CategorySeed("Одежда", 13, "CAT_CLOTHES"),
        CategorySeed("Питомцы", 14, "CAT_PETS"),
        CategorySeed("Путешествия", 15, "CAT_VACATION"),
        CategorySeed("Дети", 16, "CAT_CHILD"),
        CategorySeed("Подписки", 17, "CAT_SUBSCRIPTION"),
    )
}
