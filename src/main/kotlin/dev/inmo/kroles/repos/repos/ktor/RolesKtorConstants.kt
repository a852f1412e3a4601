/*
 * Defines the serializable JSON bodies that the client repo posts: a subject with one role for
 * single inclusion or exclusion, a subject with a role list for the list variants, and a subject
 * with lists to exclude and to include for modifyDirect.
 */
package dev.inmo.kroles.repos.repos.ktor

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.roles.BaseRole
import kotlinx.serialization.Serializable

object RolesKtorConstants {
    @Serializable
    data class IncludeExcludeWrapper(
        val subject: BaseRoleSubject,
        val role: BaseRole
    )

    @Serializable
    data class IncludesExcludesWrapper(
        val subject: BaseRoleSubject,
        val roles: List<BaseRole>
    )

    @Serializable
    data class ModifyWrapper(
        val subject: BaseRoleSubject,
        val toExclude: List<BaseRole>,
        val toInclude: List<BaseRole>
    )
}
