/*
 * Loads the original's direct roles once, at construction, into a concurrent map and keeps the map
 * current by collecting the original's flows in the given scope. roleIncluded is its own local
 * flow: once loading ends it announces every cached direct pair, and after that it repeats each
 * inclusion of the original. The created, removed and excluded flows come from the original
 * unchanged. Reads wait until the initial load has ended.
 */
package dev.inmo.kroles.repos

import dev.inmo.kroles.roles.BaseRole
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the [original]'s direct subject roles in memory, follows its inclusions and exclusions and passes writes
 * through to it.
 */
class CacheRolesRepo(
    private val original: RolesRepo,
    scope: CoroutineScope
) : RolesRepo, WriteRolesRepo by original {
    private val logger = KotlinLogging.logger {}
    internal val directSubjectRoles = ConcurrentHashMap<BaseRoleSubject, Set<BaseRole>>()
    internal val _roleIncluded = MutableSharedFlow<Pair<BaseRoleSubject, BaseRole>>()
    override val roleIncluded = _roleIncluded.asSharedFlow()

    /**
     * Loading starts at once. A failure is logged and swallowed, so this Deferred still completes,
     * and readers get whatever was cached.
     */
    private val initDeferred = scope.async(
        block = SafelyWithoutExceptionsBlock(
            { logger.error(it, CacheUpdateFailureMessage) }
        ) {
            directSubjectRoles.putAll(original.getDirectSubjectsRoles())
        }
    )

    init {
        // Waits for the load, then emits each loaded pair on roleIncluded; collectors that have
        // not yet subscribed miss these pairs.
        scope.launch(
            block = SafelyWithoutExceptionsBlock(
                { null },
                CachedRolesAnnouncement(initDeferred, this)
            )
        )
        // Adds the role to the subject's set, creating the set on first use, and then re-emits the
        // pair. The wrapper swallows failures, so collection continues.
        original.roleIncluded.onEach(
            SafelyWithoutExceptionsSubscriber({ null }) { (subject, role) ->
                directSubjectRoles.compute(subject) { _, roles -> roles.orEmpty() + role }
                _roleIncluded.emit(subject to role)
            }
        ).launchIn(scope)
        // Excluding from an unknown subject stores an empty set for it, so that subject then
        // appears in reads with no roles.
        original.roleExcluded.onEach(
            SafelyWithoutExceptionsSubscriber({ null }) { (subject, role) ->
                directSubjectRoles.compute(subject) { _, roles -> roles.orEmpty() - role }
            }
        ).launchIn(scope)
    }

    override suspend fun getDirectSubjectsRoles(): Map<BaseRoleSubject, Set<BaseRole>> {
        initDeferred.await()
        return directSubjectRoles.toMap()
    }
}
