package dev.inmo.kroles.repos.repos.ktor.client

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.roles.BaseRole
import kotlinx.coroutines.channels.ProducerScope

/**
 * Runs one websocket session and then asks whether to reconnect.
 */
class PairWebsocketSessionAttempt(
    private val webSocketSessionRequest: suspend ProducerScope<Pair<BaseRoleSubject, BaseRole>>.() -> Unit,
    private val checkReconnection: suspend (Throwable?) -> Boolean
) : suspend (ProducerScope<Pair<BaseRoleSubject, BaseRole>>) -> Boolean {
    override suspend fun invoke(scope: ProducerScope<Pair<BaseRoleSubject, BaseRole>>): Boolean {
        webSocketSessionRequest(scope)
        // the session ended without an error
        return checkReconnection(null)
    }
}
