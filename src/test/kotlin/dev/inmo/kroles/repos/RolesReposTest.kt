/*
 * Exercises the in-memory key-value roles repo and its caching wrapper by calling their write
 * methods, then comparing the Boolean answers and the events their flows emitted, which are
 * collected into lists as they happen. The tests expect an event only for an actual change. They
 * expect protected roles to be refused, and failing storage to come back as false or an empty map
 * instead of an exception.
 */
package dev.inmo.kroles.repos

import dev.inmo.kroles.repos.kv.roles.WriteKeyValueRolesRepo
import dev.inmo.kroles.roles.BaseRole
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class RolesReposTest {
    private val role = BaseRole("admin")
    private val other = BaseRole("guest")
    private val subject: BaseRoleSubject = BaseRoleSubject.Direct("user")

    /**
     * The collector subscribes at once on an unconfined dispatcher that shares the test scheduler,
     * so events emitted right after this call are caught. backgroundScope cancels the endless
     * collection when the test ends.
     */
    private fun <T> TestScope.collected(flow: Flow<T>): List<T> = mutableListOf<T>().also {
        backgroundScope.launch(UnconfinedTestDispatcher(testScheduler)) { flow.toList(it) }
    }

    @Test
    fun roleLifecycle() = runTest {
        val repo = WriteKeyValueRolesRepo()
        val created = collected(repo.roleCreated)
        val removed = collected(repo.roleRemoved)
        val excluded = collected(repo.roleExcluded)

        assertTrue(repo.createRole(role))
        // A duplicate creation answers false and, as the created list below shows, emits nothing.
        assertFalse(repo.createRole(role))
        repo.includeDirect(subject, listOf(role, other))
        // Removing a role that a subject holds is expected to also exclude it from that subject,
        // which gives the single subject-to-role exclusion checked below.
        assertTrue(repo.removeRole(role))
        assertFalse(repo.removeRole(role))

        assertEquals(listOf(role), created)
        assertEquals(listOf(role), removed)
        assertEquals(listOf(subject to role), excluded)
        assertEquals(mapOf(subject to setOf(other)), repo.getDirectSubjectsRoles())
    }

    @Test
    fun subjectRoles() = runTest {
        val protected = BaseRole("root")
        val repo = WriteKeyValueRolesRepo(
            directRoles = mutableMapOf(subject to setOf(protected)),
            protectedRoles = setOf(protected)
        )
        val included = collected(repo.roleIncluded)
        val excluded = collected(repo.roleExcluded)

        assertTrue(repo.includeDirect(subject, role))
        assertFalse(repo.includeDirect(subject, role))
        // True because other is new, even though role is already held; only the subject-to-other
        // pair is emitted.
        assertTrue(repo.includeDirect(subject, listOf(role, other)))
        assertTrue(repo.excludeDirect(subject, role))
        assertFalse(repo.excludeDirect(subject, listOf(role)))
        // Excludes other and includes role, adding one event to each list and leaving the subject
        // with protected and role.
        assertTrue(repo.modifyDirect(subject, listOf(other), listOf(role)))
        // The protected role is refused both for exclusion and for inclusion, even for a subject
        // that lacks it.
        assertFalse(repo.excludeDirect(subject, protected))
        assertFalse(repo.includeDirect(BaseRoleSubject.Direct("other"), protected))

        assertEquals(listOf(subject to role, subject to other, subject to role), included)
        assertEquals(listOf(subject to role, subject to other), excluded)
        assertEquals(mapOf(subject to setOf(protected, role)), repo.getDirectSubjectsRoles())

        // Storage whose removal and lookup throw. Each call is expected to answer false instead of
        // throwing.
        val failing = WriteKeyValueRolesRepo(
            roles = object : HashMap<String, BaseRole>() {
                override fun remove(key: String): BaseRole = error("storage is down")
            },
            directRoles = object : HashMap<BaseRoleSubject, Set<BaseRole>>() {
                override fun get(key: BaseRoleSubject): Set<BaseRole> = error("storage is down")
            }
        )
        assertFalse(failing.includeDirect(subject, role))
        assertFalse(failing.excludeDirect(subject, role))
        assertFalse(failing.removeRole(role))
    }

    @Test
    fun cache() = runTest {
        val original = WriteKeyValueRolesRepo(directRoles = mutableMapOf(subject to setOf(role)))
        val cache = CacheRolesRepo(original, backgroundScope)
        val included = collected(cache.roleIncluded)
        // The cache does its loading on the standard test dispatcher, so runCurrent lets it run.
        // The pair already stored in the original then shows up as an inclusion.
        runCurrent()
        assertEquals(listOf(subject to role), included)

        assertTrue(cache.includeDirect(subject, other))
        assertTrue(cache.excludeDirect(subject, role))
        runCurrent()
        assertEquals(listOf(subject to role, subject to other), included)
        assertEquals(mapOf(subject to setOf(other)), cache.getDirectSubjectsRoles())

        val failing = object : RolesRepo by original {
            override suspend fun getDirectSubjectsRoles(): Map<BaseRoleSubject, Set<BaseRole>> = error("storage is down")
        }
        // When loading fails, the cache is expected to answer with an empty map.
        assertEquals(emptyMap(), CacheRolesRepo(failing, backgroundScope).getDirectSubjectsRoles())
    }
}
