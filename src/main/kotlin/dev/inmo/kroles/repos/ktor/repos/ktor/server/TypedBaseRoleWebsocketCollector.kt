/*
 * Used by TypedBaseRoleFlowWebsocketSender to map each flow value to a BaseRole and send it on the
 * websocket.
 */
package dev.inmo.kroles.repos.ktor.repos.ktor.server

import dev.inmo.kroles.roles.BaseRole

import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.sendSerialized

import kotlinx.coroutines.flow.FlowCollector

class TypedBaseRoleWebsocketCollector<T>(
    private val webSocket: DefaultWebSocketServerSession,
    private val dataMapper: suspend DefaultWebSocketServerSession.(T) -> BaseRole?
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The explicit BaseRole type argument picks the serializer, and a null mapping skips the
        // value.
        webSocket.sendSerialized<BaseRole>(
            webSocket.dataMapper(value) ?: return
        )
    }
}
