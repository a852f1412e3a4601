package dev.inmo.kroles.repos.repos.ktor.client

import dev.inmo.kroles.roles.BaseRole
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

class WriteKtorRolesRepoSpecialInlinedCreateStandardWebsocketFlowDefaultClosure16x3(
    private val channelFlow: ProducerScope<BaseRole>
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = channelFlow.close()
}
