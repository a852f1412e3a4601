/*
 * Maps each collected value to a subject and role Pair and sends that Pair, serialized, over the
 * server websocket.
 */
package dev.inmo.kroles.repos.ktor.repos.ktor.server

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.roles.BaseRole

import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.sendSerialized

import kotlinx.coroutines.flow.FlowCollector

class PairWebsocketCollector<T>(
    private val webSocket: DefaultWebSocketServerSession,
    private val dataMapper: suspend DefaultWebSocketServerSession.(T) -> Pair<BaseRoleSubject, BaseRole>?
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // When the mapper gives null, the elvis return leaves emit early, so no frame goes out for
        // that value.
        webSocket.sendSerialized(
            webSocket.dataMapper(value) ?: return
        )
    }
}
