/*
 * One action with no arguments and no result: mail the logs.
 */
package com.lormevio.notate.repository.logs

interface ILogsRepository {
    fun sendLogsByEmail()
}
