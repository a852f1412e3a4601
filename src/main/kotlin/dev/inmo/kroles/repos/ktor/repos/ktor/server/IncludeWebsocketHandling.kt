package dev.inmo.kroles.repos.ktor.repos.ktor.server

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.roles.BaseRole
import io.ktor.server.routing.Route
import io.ktor.server.websocket.webSocket
import kotlinx.coroutines.flow.Flow

/**
 * Opens the websocket at [suburl] and sends every role of [flow] to it.
 */
fun Route.includeWebsocketHandling(
    suburl: String,
    flow: Flow<BaseRole>
) {
    webSocket(suburl) {
        BaseRoleFlowWebsocketSender(
            flow,
            this
        ) { it }(this)
    }
}

/**
 * Opens the websocket at [suburl] and sends every subject-role pair of [flow] to it.
 */
@JvmName("includePairWebsocketHandling")
fun Route.includeWebsocketHandling(
    suburl: String,
    flow: Flow<Pair<BaseRoleSubject, BaseRole>>
) {
    webSocket(suburl) {
        flow.collect(PairWebsocketCollector(this) { it })
    }
}
