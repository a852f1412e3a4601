/*
 * Closes a role producer's channel as a block for safely, ignoring the scope; false means the
 * channel was already closed.
 */
package dev.inmo.kroles.repos.repos.ktor.client

import dev.inmo.kroles.roles.BaseRole
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

class RoleChannelClosing(
    private val channelFlow: ProducerScope<BaseRole>
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = channelFlow.close()
}
