/*
 * Runs the HTTP and websocket client repo against the routes that rolesServer provides. The first
 * test checks that the client's calls answer as the in-memory server repo would, that they change
 * that repo, and that its flows deliver the server's events. The second test checks that a flow
 * keeps delivering after the server flow behind its websocket has ended.
 */
package dev.inmo.kroles.repos.repos.ktor.client

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.repos.WriteRolesRepo
import dev.inmo.kroles.repos.kv.roles.WriteKeyValueRolesRepo
import dev.inmo.kroles.repos.ktor.repos.ktor.server.ListenedRolesRepo
import dev.inmo.kroles.repos.ktor.repos.ktor.server.rolesServer
import dev.inmo.kroles.roles.BaseRole
import io.ktor.server.testing.testApplication
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class WriteKtorRolesRepoTest {
    private val admin = BaseRole("admin")
    private val guest = BaseRole("guest")
    private val user: BaseRoleSubject = BaseRoleSubject.Direct("user")

    @Test
    fun callsAnswerAsTheServerAndFlowsReceiveTheirEvents() = testApplication {
        val server = ListenedRolesRepo()
        val repo = WriteKtorRolesRepo("http://localhost/roles", rolesServer(server))
        coroutineScope {
            val created = async { repo.roleCreated.first() }
            val removed = async { repo.roleRemoved.first() }
            val included = async { repo.roleIncluded.first() }
            val excluded = async { repo.roleExcluded.first() }
            // Each of the four flows opens its own websocket, so writing starts only once all four
            // are subscribed on the server.
            server.subscriptions.first { it == 4 }

            assertTrue(repo.createRole(admin))
            assertFalse(repo.createRole(admin))
            assertTrue(repo.includeDirect(user, admin))
            assertTrue(repo.includeDirect(user, listOf(admin, guest)))
            assertTrue(repo.excludeDirect(user, guest))
            assertFalse(repo.excludeDirect(user, listOf(guest)))
            // Leaves the user with only guest; removeRole below still answers true because admin
            // is still a created role.
            assertTrue(repo.modifyDirect(user, listOf(admin), listOf(guest)))
            assertTrue(repo.removeRole(admin))
            assertEquals(mapOf(user to setOf(guest)), server.repo.getDirectSubjectsRoles())

            assertEquals(admin, created.await())
            assertEquals(admin, removed.await())
            // Each flow keeps only its first event: the first inclusion was admin and the first
            // exclusion was guest.
            assertEquals(user to admin, included.await())
            assertEquals(user to guest, excluded.await())
        }
    }

    @Test
    fun endedWebsocketsAreOpenedAgain() = testApplication {
        // Each server flow emits one item and completes, so the second item that each test expects
        // has to arrive after the first server flow has ended.
        val server = object : WriteRolesRepo by WriteKeyValueRolesRepo() {
            override val roleCreated = flowOf(admin)
            override val roleIncluded = flowOf(user to admin)
        }
        val repo = WriteKtorRolesRepo("http://localhost/roles", rolesServer(server))
        assertEquals(listOf(admin, admin), repo.roleCreated.take(2).toList())
        assertEquals(listOf(user to admin, user to admin), repo.roleIncluded.take(2).toList())
    }
}
