/*
 * Declares the write operations of a roles repo, each reporting a Boolean, and four flows that
 * announce created and removed roles and included and excluded subject-role pairs.
 */
package dev.inmo.kroles.repos

import dev.inmo.kroles.roles.BaseRole
import kotlinx.coroutines.flow.Flow

interface WriteRolesRepo {
    val roleCreated: Flow<BaseRole>
    val roleRemoved: Flow<BaseRole>
    val roleIncluded: Flow<Pair<BaseRoleSubject, BaseRole>>
    val roleExcluded: Flow<Pair<BaseRoleSubject, BaseRole>>

    suspend fun includeDirect(subject: BaseRoleSubject, role: BaseRole): Boolean
    suspend fun includeDirect(subject: BaseRoleSubject, roles: List<BaseRole>): Boolean
    suspend fun excludeDirect(subject: BaseRoleSubject, role: BaseRole): Boolean
    suspend fun excludeDirect(subject: BaseRoleSubject, roles: List<BaseRole>): Boolean
    /**
     * In the key-value repo this excludes before it includes, and it returns true if either step
     * changed anything.
     */
    suspend fun modifyDirect(subject: BaseRoleSubject, toExclude: List<BaseRole>, toInclude: List<BaseRole>): Boolean
    suspend fun createRole(role: BaseRole): Boolean
    suspend fun removeRole(role: BaseRole): Boolean
}
