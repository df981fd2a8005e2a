/*
 * Extension on UserService that hands server primary-sync data straight to
 * syncService.applyPrimaryData.
 */
package ru.pritabex.apprageledger.service

import ru.pritabex.apprageledger.model.dto.sync.PrimarySyncFromServer

suspend fun UserService.applySyncData(data: PrimarySyncFromServer) {
    syncService.applyPrimaryData(data)
}
