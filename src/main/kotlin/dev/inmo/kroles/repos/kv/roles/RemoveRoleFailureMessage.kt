/*
 * Builds, when called, the log text naming a role whose removal threw.
 */
package dev.inmo.kroles.repos.kv.roles

import dev.inmo.kroles.roles.BaseRole

internal class RemoveRoleFailureMessage(private val role: BaseRole) : () -> Any {
    override fun invoke(): Any = "Unable to remove role \"$role\""
}
