package dev.inmo.kroles.repos

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class CachedRolesAnnouncement(
    private val initDeferred: Deferred<Unit>,
    private val repo: CacheRolesRepo
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        initDeferred.join()
        // Announce every role already held by a direct subject once the cache is initialized
        repo.directSubjectRoles.filterKeys { it is BaseRoleSubject.Direct }.forEach { (subject, set) ->
            set.forEach {
                repo._roleIncluded.emit(subject to it)
            }
        }
    }
}
