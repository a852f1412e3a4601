package dev.inmo.kroles.repos.kv.roles

import dev.inmo.kroles.roles.BaseRole

internal class WriteKeyValueRolesRepoRemoveRoleClosure3x1(private val role: BaseRole) : () -> Any {
    override fun invoke(): Any = "Unable to remove role \"$role\""
}
