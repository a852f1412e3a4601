// Stand-in for the maker's helper library (micro_utils coroutines): only the members this project calls.
package dev.inmo.micro_utils.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.supervisorScope
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Coroutine context element whose [handler] sees every exception caught by [safely] before its local handler.
 */
class ContextSafelyExceptionHandler(
    val handler: suspend (Throwable) -> Unit
) : AbstractCoroutineContextElement(ContextSafelyExceptionHandlerKey)

object ContextSafelyExceptionHandlerKey : CoroutineContext.Key<ContextSafelyExceptionHandler>

val defaultSafelyExceptionHandler: suspend (Throwable) -> Nothing = { throw it }

/**
 * Runs [block] in a supervisor scope; on failure, the context handler and then [onException] get the exception,
 * and the result of [onException] is returned.
 */
suspend fun <T> safely(
    onException: suspend (Throwable) -> T,
    block: suspend CoroutineScope.() -> T
): T = try {
    supervisorScope(block)
} catch (e: Throwable) {
    coroutineContext[ContextSafelyExceptionHandlerKey] ?.handler ?.invoke(e)
    onException(e)
}
