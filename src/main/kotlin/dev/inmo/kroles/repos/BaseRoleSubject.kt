/*
 * Defines the serializable sealed kind of role holder; its one shown form names a subject directly
 * by a string.
 */
package dev.inmo.kroles.repos

import kotlinx.serialization.Serializable

@Serializable
sealed interface BaseRoleSubject {
    @Serializable
    data class Direct(val identifier: String) : BaseRoleSubject
}
