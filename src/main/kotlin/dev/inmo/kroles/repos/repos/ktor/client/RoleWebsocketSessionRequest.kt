/*
 * Opens one websocket session to url, over wss when useSecureConnection is set and ws otherwise,
 * with requestBuilder applied to the handshake. Every received role is fed into channel, and the
 * call suspends until the receive loop ends.
 */
package dev.inmo.kroles.repos.repos.ktor.client

import dev.inmo.kroles.roles.BaseRole
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.ws
import io.ktor.client.plugins.websocket.wss
import io.ktor.client.request.HttpRequestBuilder
import kotlinx.coroutines.channels.SendChannel

class RoleWebsocketSessionRequest(
    private val useSecureConnection: Boolean,
    private val client: HttpClient,
    private val url: String,
    private val requestBuilder: HttpRequestBuilder.() -> Unit
) : suspend (SendChannel<BaseRole>) -> Unit {
    override suspend fun invoke(channel: SendChannel<BaseRole>) {
        val block = RoleWebsocketReceiver(channel)

        if (useSecureConnection) {
            client.wss(url, requestBuilder, block)
        } else {
            client.ws(url, requestBuilder, block)
        }
    }
}
