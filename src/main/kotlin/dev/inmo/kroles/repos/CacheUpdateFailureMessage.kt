/*
 * Supplies, when called, the log text for a failed initial load of the roles cache.
 */
package dev.inmo.kroles.repos

internal object CacheUpdateFailureMessage : () -> Any {
    override fun invoke(): Any = "Unable to update roles cache"
}
