/*
 * Builds, when called, the warning text for an inclusion that was refused because the role is
 * protected, naming both the role and the subject.
 */
package dev.inmo.kroles.repos.kv.roles

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.roles.BaseRole

internal class IncludeDirectProtectedMessage(private val role: BaseRole, private val subject: BaseRoleSubject) : () -> Any {
    override fun invoke(): Any = "Unable to include role \"$role\" to the subject \"$subject\" (protected)"
}
