/*
 * Holds string keys that different parts of the app share, so a value must stay identical wherever
 * it is written and read.
 */
package ru.pritabex.apprageledger.constants

object Supportive {

    const val ACCOUNT_SELECTION = "accountSelection"
    const val BUTTON_NAME = "buttonName"
    /**
     * The key's value differs from the constant's name, so code using the raw string must use
     * "selectedDate".
     */
    const val RETURN_DATE = "selectedDate"
    const val CHANGE_DATE = "changeDate"
    const val ENTERING_CODE = "enteringPin"
    const val EDIT_BALANCE = "editBalance"
    const val ARG_USER_LOGIN = "argUserLogin"
    const val SHOW_SYNC_STATUS = "showSyncStatus"
    const val SYNC_ON_START = "syncOnStart"
}
