package dev.inmo.kroles.repos.repos.ktor.client

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the block with the captured receiver.
 */
class PairReceiverBlock<T>(
    private val block: suspend T.() -> Boolean,
    private val receiver: T
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = block(receiver)
}
