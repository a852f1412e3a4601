/*
 * Announces every successful change on one of four shared flows. Inclusion and exclusion both go
 * through changeDirect, which refuses protected roles, replaces a subject's immutable set only
 * when the update changes it, and emits the pair after the write. The list variants apply the
 * single call to each role in turn, and removing a role first excludes it from every subject that
 * holds it.
 */
package dev.inmo.kroles.repos.kv.roles

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.repos.RolesRepo
import dev.inmo.kroles.roles.BaseRole
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the created roles (by their plain name) and each subject's direct roles in the given key-value maps.
 */
class WriteKeyValueRolesRepo(
    private val roles: MutableMap<String, BaseRole> = ConcurrentHashMap(),
    private val directRoles: MutableMap<BaseRoleSubject, Set<BaseRole>> = ConcurrentHashMap(),
    private val protectedRoles: Set<BaseRole> = emptySet()
) : RolesRepo {
    private val logger = KotlinLogging.logger {}
    /**
     * These flows have no replay and no buffer: an event emitted while nobody collects is dropped,
     * and emit suspends until every current collector has taken it.
     */
    private val _roleCreated = MutableSharedFlow<BaseRole>()
    override val roleCreated = _roleCreated.asSharedFlow()
    private val _roleRemoved = MutableSharedFlow<BaseRole>()
    override val roleRemoved = _roleRemoved.asSharedFlow()
    private val _roleIncluded = MutableSharedFlow<Pair<BaseRoleSubject, BaseRole>>()
    override val roleIncluded = _roleIncluded.asSharedFlow()
    private val _roleExcluded = MutableSharedFlow<Pair<BaseRoleSubject, BaseRole>>()
    override val roleExcluded = _roleExcluded.asSharedFlow()

    /**
     * Returns a copy, so later changes are not seen through the result.
     */
    override suspend fun getDirectSubjectsRoles(): Map<BaseRoleSubject, Set<BaseRole>> = directRoles.toMap()

    private suspend fun changeDirect(
        subject: BaseRoleSubject,
        role: BaseRole,
        protectedMessage: () -> Any,
        failureMessage: () -> Any,
        changes: MutableSharedFlow<Pair<BaseRoleSubject, BaseRole>>,
        update: (Set<BaseRole>) -> Set<BaseRole>
    ): Boolean {
        if (role in protectedRoles) {
            logger.warn(protectedMessage)
            return false
        }
        // Including a role that is already held, or excluding one that is absent, leaves the set
        // equal. Nothing is then written or emitted, and the result is false. A thrown update is
        // logged and also yields false.
        val changed = try {
            val old = directRoles[subject] ?: emptySet()
            val new = update(old)
            (new != old).also { if (it) directRoles[subject] = new }
        } catch (e: Exception) {
            logger.error(e, failureMessage)
            return false
        }
        if (changed) changes.emit(subject to role)
        return changed
    }

    override suspend fun includeDirect(subject: BaseRoleSubject, role: BaseRole): Boolean = changeDirect(
        subject,
        role,
        IncludeDirectProtectedMessage(role, subject),
        IncludeDirectFailureMessage(role, subject),
        _roleIncluded
    ) { it + role }

    /**
     * map runs every inclusion before any result is checked. For example, with {a} held, [a, b]
     * gives false and then true, so b is still added and the result is true.
     */
    override suspend fun includeDirect(subject: BaseRoleSubject, roles: List<BaseRole>): Boolean =
        roles.map { includeDirect(subject, it) }.any { it }

    override suspend fun excludeDirect(subject: BaseRoleSubject, role: BaseRole): Boolean = changeDirect(
        subject,
        role,
        ExcludeDirectProtectedMessage(role, subject),
        ExcludeDirectFailureMessage(role, subject),
        _roleExcluded
    ) { it - role }

    override suspend fun excludeDirect(subject: BaseRoleSubject, roles: List<BaseRole>): Boolean =
        roles.map { excludeDirect(subject, it) }.any { it }

    override suspend fun modifyDirect(
        subject: BaseRoleSubject,
        toExclude: List<BaseRole>,
        toInclude: List<BaseRole>
    ): Boolean {
        val excluded = excludeDirect(subject, toExclude)
        // Exclusion runs first, and inclusion is evaluated before the ||, so both always run. A
        // role in both lists ends up held: {r} with exclude [r] and include [r] becomes {} and
        // then {r}, emitting both events.
        return includeDirect(subject, toInclude) || excluded
    }

    override suspend fun createRole(role: BaseRole): Boolean {
        val created = try {
            // A role whose plain name is already taken is not stored and yields false, even when
            // the stored role differs from it.
            roles.putIfAbsent(role.plain, role) == null
        } catch (e: Exception) {
            logger.error(e, CreateRoleFailureMessage(role))
            return false
        }
        if (created) _roleCreated.emit(role)
        return created
    }

    override suspend fun removeRole(role: BaseRole): Boolean {
        val removed = try {
            roles.remove(role.plain) != null
        } catch (e: Exception) {
            logger.error(e, RemoveRoleFailureMessage(role))
            return false
        }
        if (removed) {
            // filterValues copies the matching entries first, so the loop does not walk the map it
            // changes. Each holder gets a roleExcluded event before roleRemoved is emitted.
            directRoles.filterValues { role in it }.keys.forEach { excludeDirect(it, role) }
            _roleRemoved.emit(role)
        }
        return removed
    }
}
