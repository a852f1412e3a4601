/*
 * Makes one attempt at the included-pairs subscription. It runs a websocket session into the
 * producer's channel, suspending until the session ends, and then returns the check's answer as
 * whether to reconnect. An exception from the session leaves before the check, so the caller
 * decides about failures.
 */
package dev.inmo.kroles.repos.repos.ktor.client

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.roles.BaseRole

import kotlin.Pair

import kotlinx.coroutines.channels.ProducerScope

class RoleIncludedWebsocketSessionAttempt(
    private val webSocketSessionRequest: suspend (ProducerScope<Pair<BaseRoleSubject, BaseRole>>) -> Unit,
    private val checkReconnection: suspend (Throwable?) -> Boolean
) : suspend (ProducerScope<Pair<BaseRoleSubject, BaseRole>>) -> Boolean {
    override suspend operator fun invoke(channelFlow: ProducerScope<Pair<BaseRoleSubject, BaseRole>>): Boolean {
        // After a normally finished session, asks whether to reconnect without an error
        webSocketSessionRequest(channelFlow)
        return checkReconnection(null)
    }
}
