/*
 * Fetches the whole data set from the repository as a PrimarySyncFromServer.
 */
package ru.pritabex.apprageledger.service

import ru.pritabex.apprageledger.model.dto.sync.PrimarySyncFromServer

suspend fun UserService.loadAllData(): PrimarySyncFromServer = repository.getAllData()!!
