/*
 * Calls block with the captured receiver, ignoring the given scope, and returns the block's
 * Boolean.
 */
package dev.inmo.kroles.repos.repos.ktor.client

import kotlinx.coroutines.CoroutineScope

class RoleIncludedReceiverBlock(
    private val block: suspend (Any?) -> Boolean,
    private val receiver: Any?
) : suspend (CoroutineScope) -> Boolean {
    override suspend operator fun invoke(scope: CoroutineScope) = block(
        receiver
    )
}
