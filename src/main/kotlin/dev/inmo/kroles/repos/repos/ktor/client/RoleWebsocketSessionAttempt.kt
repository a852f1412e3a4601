package dev.inmo.kroles.repos.repos.ktor.client

import dev.inmo.kroles.roles.BaseRole
import kotlinx.coroutines.channels.ProducerScope

class RoleWebsocketSessionAttempt(
    private val webSocketSessionRequest: suspend ProducerScope<BaseRole>.() -> Unit,
    private val checkReconnection: suspend (Throwable?) -> Boolean,
) : suspend (ProducerScope<BaseRole>) -> Boolean {
    override suspend fun invoke(scope: ProducerScope<BaseRole>): Boolean {
        scope.webSocketSessionRequest()

        // Session ended without an error, so no throwable is passed on
        return checkReconnection(null)
    }
}
