package dev.inmo.kroles.repos.kv.roles

import dev.inmo.kroles.roles.BaseRole

internal class WriteKeyValueRolesRepoCreateRoleClosure3x1(private val newRole: BaseRole) : () -> Any {
    override fun invoke(): Any = "Unable to create role \"$newRole\""
}
