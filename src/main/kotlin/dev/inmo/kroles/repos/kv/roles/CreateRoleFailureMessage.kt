/*
 * Builds, when called, the log text naming a role whose creation threw.
 */
package dev.inmo.kroles.repos.kv.roles

import dev.inmo.kroles.roles.BaseRole

internal class CreateRoleFailureMessage(private val newRole: BaseRole) : () -> Any {
    override fun invoke(): Any = "Unable to create role \"$newRole\""
}
