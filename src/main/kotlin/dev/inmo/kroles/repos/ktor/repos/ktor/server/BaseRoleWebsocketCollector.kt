/*
 * Maps each collected value to a BaseRole and sends it over the server websocket as a serialized
 * frame.
 */
package dev.inmo.kroles.repos.ktor.repos.ktor.server

import dev.inmo.kroles.roles.BaseRole

import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.sendSerialized

import kotlinx.coroutines.flow.FlowCollector

class BaseRoleWebsocketCollector<T>(
    private val webSocket: DefaultWebSocketServerSession,
    private val dataMapper: suspend DefaultWebSocketServerSession.(T) -> BaseRole?
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A null mapping returns from emit before sending, so that value is skipped.
        webSocket.sendSerialized(
            webSocket.dataMapper(value) ?: return
        )
    }
}
