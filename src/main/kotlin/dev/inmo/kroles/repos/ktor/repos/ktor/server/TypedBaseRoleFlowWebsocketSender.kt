package dev.inmo.kroles.repos.ktor.repos.ktor.server

import dev.inmo.kroles.roles.BaseRole

import io.ktor.server.websocket.DefaultWebSocketServerSession

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Collects the whole flow into the websocket through TypedBaseRoleWebsocketCollector, so every frame
 * is serialized as BaseRole. The scope argument is ignored; collection suspends until completion.
 */
class TypedBaseRoleFlowWebsocketSender<T>(
    private val flow: Flow<T>,
    private val webSocket: DefaultWebSocketServerSession,
    private val dataMapper: suspend DefaultWebSocketServerSession.(T) -> BaseRole?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        flow.collect(
            TypedBaseRoleWebsocketCollector(webSocket, dataMapper)
        )
    }
}
