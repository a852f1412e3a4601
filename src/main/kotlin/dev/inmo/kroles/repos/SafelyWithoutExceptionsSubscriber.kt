/*
 * Wraps a per-pair flow action: each pair runs in its own supervisorScope, and a throwable goes to
 * the context's handler, if any, and to onException instead of leaving invoke. When used with
 * onEach, a failure on one pair therefore does not end the collection, and the next pair is still
 * handled.
 */
package dev.inmo.kroles.repos

import dev.inmo.kroles.roles.BaseRole
import dev.inmo.micro_utils.coroutines.ContextSafelyExceptionHandlerKey
import kotlinx.coroutines.supervisorScope
import kotlin.coroutines.coroutineContext

class SafelyWithoutExceptionsSubscriber(
    private val onException: suspend (Throwable) -> Unit?,
    private val block: suspend (Pair<BaseRoleSubject, BaseRole>) -> Unit
) : suspend (Pair<BaseRoleSubject, BaseRole>) -> Unit {
    override suspend fun invoke(pair: Pair<BaseRoleSubject, BaseRole>) {
        try {
            supervisorScope {
                block(pair)
            }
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
