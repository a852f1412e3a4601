/*
 * Runs a suspending block in a supervisorScope. If the block throws anything, the throwable goes
 * to the context's handler, if one is present, and to onException, and it is never rethrown. A
 * launch or async built on this therefore completes normally even after a failure.
 */
package dev.inmo.kroles.repos

import dev.inmo.micro_utils.coroutines.ContextSafelyExceptionHandlerKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.supervisorScope
import kotlin.coroutines.coroutineContext

class SafelyWithoutExceptionsBlock(
    private val onException: suspend (Throwable) -> Unit?,
    private val block: suspend CoroutineScope.() -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            supervisorScope(block)
        } catch (e: Throwable) {
            // The context handler sees the failure before the local one
            coroutineContext[ContextSafelyExceptionHandlerKey] ?.handler ?.invoke(
                e
            )
            onException(
                e
            )
        }
    }
}
