/*
 * Each round runs one session attempt under safely, inside runCatching. A normal end yields the
 * attempt's own checkReconnection(null) answer. A failure yields checkReconnection(exception), and
 * when that answer is no, the channel is closed with the exception. Rounds repeat while the answer
 * is yes and the producer is active, and a producer that is still active at the end has its
 * channel closed normally.
 */
package dev.inmo.kroles.repos.repos.ktor.client

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.roles.BaseRole
import dev.inmo.micro_utils.coroutines.defaultSafelyExceptionHandler
import dev.inmo.micro_utils.coroutines.safely

import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.ProducerScope

/**
 * Reopens the pairs' websocket session while the reconnection check allows it and the flow is still active.
 */
class ReconnectingPairWebsocket(
    private val webSocketSessionRequest: suspend ProducerScope<Pair<BaseRoleSubject, BaseRole>>.() -> Unit,
    private val checkReconnection: suspend (Throwable?) -> Boolean
) : suspend (ProducerScope<Pair<BaseRoleSubject, BaseRole>>) -> Unit {
    override suspend fun invoke(channelFlow: ProducerScope<Pair<BaseRoleSubject, BaseRole>>) {
        do {
            // runCatching catches whatever safely lets through, including a cancellation, so the
            // decision below sees every failure.
            val result = runCatching {
                safely(
                    defaultSafelyExceptionHandler,
                    PairReceiverBlock(
                        PairWebsocketSessionAttempt(webSocketSessionRequest, checkReconnection),
                        channelFlow
                    )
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
        } while (needReconnect && channelFlow.isActive)

        if (channelFlow.isActive) {
            safely(
                defaultSafelyExceptionHandler,
                PairChannelClosing(channelFlow)
            )
        }
    }
}
