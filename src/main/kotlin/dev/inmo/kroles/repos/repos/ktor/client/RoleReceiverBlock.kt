package dev.inmo.kroles.repos.repos.ktor.client

import kotlinx.coroutines.CoroutineScope

class RoleReceiverBlock<T>(
    private val block: suspend T.() -> Boolean,
    private val receiver: T
) : suspend (CoroutineScope) -> Boolean {
    // Runs the block against the captured receiver
    override suspend fun invoke(scope: CoroutineScope): Boolean = receiver.block()
}
