/*
 * Runs the same loop as the pair version, for role channels. Each round builds a fresh attempt and
 * runs it under safely inside runCatching. A normal end becomes the attempt's
 * checkReconnection(null) answer, and a failure becomes checkReconnection(exception), closing the
 * channel with the exception when that answer is no.
 */
package dev.inmo.kroles.repos.repos.ktor.client

import dev.inmo.kroles.roles.BaseRole
import dev.inmo.micro_utils.coroutines.defaultSafelyExceptionHandler
import dev.inmo.micro_utils.coroutines.safely

import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.ProducerScope

class ReconnectingRoleWebsocket(
    private val webSocketSessionRequest: suspend ProducerScope<BaseRole>.() -> Unit,
    private val checkReconnection: suspend (Throwable?) -> Boolean
) : suspend (ProducerScope<BaseRole>) -> Unit {
    override suspend fun invoke(channelFlow: ProducerScope<BaseRole>) {
        // Reopens the session while the reconnection check allows it and the flow is still active
        do {
            val block = RoleWebsocketSessionAttempt(
                webSocketSessionRequest,
                checkReconnection
            )
            val result = runCatching {
                safely(
                    defaultSafelyExceptionHandler,
                    RoleReceiverBlock(block, channelFlow)
                )
            }
            val exception = result.exceptionOrNull()
            val needReconnect = if (exception != null) {
                checkReconnection(exception).also {
                    if (!it) channelFlow.close(exception)
                }
            } else {
                result.getOrThrow()
            }
            // For example, when the check always answers yes, a session that ends normally leads
            // to another round for as long as the collector is still there.
            if (!needReconnect) {
                break
            } else {
                if (!channelFlow.isActive) break
            }
        } while (true)

        if (channelFlow.isActive) {
            safely(
                defaultSafelyExceptionHandler,
                RoleChannelClosing(channelFlow)
            )
        }
    }
}
