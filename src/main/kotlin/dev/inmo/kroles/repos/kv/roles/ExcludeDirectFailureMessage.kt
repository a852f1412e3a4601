/*
 * Builds, when called, the log text for an exclusion whose update threw, naming both the role and
 * the subject by their string forms.
 */
package dev.inmo.kroles.repos.kv.roles

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.roles.BaseRole

internal class ExcludeDirectFailureMessage(private val role: BaseRole, private val subject: BaseRoleSubject) : () -> Any {
    override fun invoke(): Any = "Unable to exclude role \"$role\" to the subject \"$subject\""
}
