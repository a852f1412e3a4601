/*
 * Closes the channel of a subject-role pair producer, shaped as a block for safely. The scope is
 * ignored, and false means the channel was already closed.
 */
package dev.inmo.kroles.repos.repos.ktor.client

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.roles.BaseRole

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

class RoleIncludedChannelClosing(
    private val channelFlow: ProducerScope<Pair<BaseRoleSubject, BaseRole>>
) : suspend (CoroutineScope) -> Boolean {
    override suspend operator fun invoke(scope: CoroutineScope) = channelFlow.close()
}
