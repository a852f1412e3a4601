/*
 * Pairs reading every subject's direct roles with the write operations to form one full repo
 * contract.
 */
package dev.inmo.kroles.repos

import dev.inmo.kroles.roles.BaseRole

interface ReadRolesRepo {
    suspend fun getDirectSubjectsRoles(): Map<BaseRoleSubject, Set<BaseRole>>
}

interface RolesRepo : ReadRolesRepo, WriteRolesRepo
