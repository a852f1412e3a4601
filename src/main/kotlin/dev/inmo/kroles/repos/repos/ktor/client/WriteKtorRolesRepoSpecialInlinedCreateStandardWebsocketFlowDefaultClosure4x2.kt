package dev.inmo.kroles.repos.repos.ktor.client

import kotlinx.coroutines.CoroutineScope

class WriteKtorRolesRepoSpecialInlinedCreateStandardWebsocketFlowDefaultClosure4x2(
    private val block: suspend (Any?) -> Boolean,
    private val thisRunCatching: Any?
) : suspend (CoroutineScope) -> Boolean {
    override suspend operator fun invoke(scope: CoroutineScope) = block(
        thisRunCatching
    )
}
