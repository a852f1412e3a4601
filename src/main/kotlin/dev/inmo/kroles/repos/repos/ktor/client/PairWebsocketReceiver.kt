/*
 * Copies deserialized subject-role pairs from a client websocket session into channel while the
 * session is active. send suspends while the channel is full, so reading follows the collector's
 * pace; any exception from receiving or sending ends the loop and reaches the caller.
 */
package dev.inmo.kroles.repos.repos.ktor.client

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.roles.BaseRole

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.receiveDeserialized

import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.SendChannel

class PairWebsocketReceiver(
    private val channel: SendChannel<Pair<BaseRoleSubject, BaseRole>>
) : suspend (DefaultClientWebSocketSession) -> Unit {
    override suspend fun invoke(session: DefaultClientWebSocketSession) {
        while (session.isActive) {
            channel.send(session.receiveDeserialized<Pair<BaseRoleSubject, BaseRole>>())
        }
    }
}
