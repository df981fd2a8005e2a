/*
 * Reports whether the published APK is newer than the installed one; a failure is thrown to the
 * caller.
 */
package ru.pritabex.apprageledger

import ru.pritabex.apprageledger.utils.ApkUpdate

internal fun CalendarActivity.isUpdateAvailable(): Boolean = run {
    val info = ApkUpdate.fetchVersion()
    val pInfo = packageManager.getPackageInfo(packageName, 0)
    // With the same versionCode, a publish time 2 min after install gives true, and 30 s after
    // gives false.
    info.versionCode > pInfo.versionCode ||
            (info.updatedAt != null &&
                    info.updatedAt.toEpochMilli() > pInfo.lastUpdateTime + 60_000)
}
