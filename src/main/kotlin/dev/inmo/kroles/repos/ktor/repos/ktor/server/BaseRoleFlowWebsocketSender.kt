/*
 * Pushes each value of a flow to a server websocket by collecting it through
 * BaseRoleWebsocketCollector.
 */
package dev.inmo.kroles.repos.ktor.repos.ktor.server

import dev.inmo.kroles.roles.BaseRole

import io.ktor.server.websocket.DefaultWebSocketServerSession

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class BaseRoleFlowWebsocketSender<T>(
    private val flow: Flow<T>,
    private val webSocket: DefaultWebSocketServerSession,
    private val dataMapper: suspend DefaultWebSocketServerSession.(T) -> BaseRole?
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused, and this call suspends until the flow completes or throws.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        flow.collect(
            BaseRoleWebsocketCollector(webSocket, dataMapper)
        )
    }
}
