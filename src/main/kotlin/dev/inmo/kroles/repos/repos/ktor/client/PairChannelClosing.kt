/*
 * Closes a pair producer's channel, shaped as a block taking a scope so that safely can run it.
 * The scope is ignored, and false means the channel was already closed.
 */
package dev.inmo.kroles.repos.repos.ktor.client

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.roles.BaseRole
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

/**
 * Closes the flow's channel.
 */
class PairChannelClosing(
    private val channelFlowScope: ProducerScope<Pair<BaseRoleSubject, BaseRole>>
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = channelFlowScope.close()
}
