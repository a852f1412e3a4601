/*
 * Serves the excluded-pairs flow of the client repo. Each call builds a new PairWebsocketReceiver
 * over channel and suspends in the ws or wss call until that receiver's loop ends. One call is
 * therefore exactly one session, and the reconnecting loop opens the next one.
 */
package dev.inmo.kroles.repos.repos.ktor.client

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.roles.BaseRole
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.ws
import io.ktor.client.plugins.websocket.wss
import io.ktor.client.request.HttpRequestBuilder
import kotlinx.coroutines.channels.SendChannel

/**
 * Opens the websocket session (secure or plain) and forwards what it receives into the channel.
 */
class RoleExcludedWebsocketSessionRequest(
    private val useSecureConnection: Boolean,
    private val client: HttpClient,
    private val url: String,
    private val requestBuilder: HttpRequestBuilder.() -> Unit
) : suspend (SendChannel<Pair<BaseRoleSubject, BaseRole>>) -> Unit {
    override suspend fun invoke(channel: SendChannel<Pair<BaseRoleSubject, BaseRole>>) {
        val block = PairWebsocketReceiver(channel)
        // requestBuilder customizes the handshake request; the client repo passes
        // EmptyRequestBuilder, which leaves the request unchanged.
        if (useSecureConnection) {
            client.wss(
                url,
                requestBuilder,
                block
            )
        } else {
            client.ws(
                url,
                requestBuilder,
                block
            )
        }
    }
}
