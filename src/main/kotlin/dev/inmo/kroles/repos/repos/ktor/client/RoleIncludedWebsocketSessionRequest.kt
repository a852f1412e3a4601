/*
 * Serves the included-pairs flow of the client repo, picking wss when useSecureConnection is set
 * and ws otherwise. Each call builds a new PairWebsocketReceiver, so nothing is carried between
 * sessions. The call returns only when that session's receive loop ends.
 */
package dev.inmo.kroles.repos.repos.ktor.client

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.roles.BaseRole

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.wss
import io.ktor.client.plugins.websocket.ws
import io.ktor.client.request.HttpRequestBuilder

import kotlin.Pair

import kotlinx.coroutines.channels.SendChannel

class RoleIncludedWebsocketSessionRequest(
    private val useSecureConnection: Boolean,
    private val client: HttpClient,
    private val url: String,
    private val requestBuilder: HttpRequestBuilder.() -> Unit
) : suspend (SendChannel<Pair<BaseRoleSubject, BaseRole>>) -> Unit {
    override suspend operator fun invoke(channel: SendChannel<Pair<BaseRoleSubject, BaseRole>>) {
        // Opens a secure or plain websocket session that forwards incoming data into the channel
        return if (useSecureConnection) {
            client.wss(url, requestBuilder, PairWebsocketReceiver(channel))
        } else {
            client.ws(url, requestBuilder, PairWebsocketReceiver(channel))
        }
    }
}
