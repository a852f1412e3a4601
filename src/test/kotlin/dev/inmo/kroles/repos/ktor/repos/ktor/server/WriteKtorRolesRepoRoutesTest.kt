/*
 * Serves the roles routes from a Ktor test application backed by an in-memory repo. One test posts
 * JSON bodies to each write route and checks the plain true or false answer together with the
 * repo's state, and also checks that a null body is rejected. The other test checks that a
 * websocket route streams inclusion events as JSON. ListenedRolesRepo counts subscriptions to the
 * repo's flows, so a test changes the repo only after the server side has subscribed and no event
 * is emitted before anyone listens.
 */
package dev.inmo.kroles.repos.ktor.repos.ktor.server

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.repos.WriteRolesRepo
import dev.inmo.kroles.repos.kv.roles.WriteKeyValueRolesRepo
import dev.inmo.kroles.roles.BaseRole
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.KotlinxWebsocketSerializationConverter
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.install
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.testing.ApplicationTestBuilder
import io.ktor.server.testing.testApplication
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation as ClientContentNegotiation
import io.ktor.client.plugins.websocket.WebSockets as ClientWebSockets
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation as ServerContentNegotiation
import io.ktor.server.websocket.WebSockets as ServerWebSockets

/**
 * Counts the subscriptions to the repo's flows, so that a test writes only once its websockets listen.
 */
class ListenedRolesRepo(val repo: WriteKeyValueRolesRepo = WriteKeyValueRolesRepo()) : WriteRolesRepo by repo {
    /**
     * One counter is shared by all four flows, so it counts subscriptions across them; tests wait
     * for the total they expect.
     */
    val subscriptions = MutableStateFlow(0)
    /**
     * onSubscription runs after the collector is registered with the shared flow, so an emission
     * made after the counter rises reaches that collector.
     */
    override val roleCreated = repo.roleCreated.onSubscription { subscriptions.update { it + 1 } }
    override val roleRemoved = repo.roleRemoved.onSubscription { subscriptions.update { it + 1 } }
    override val roleIncluded = repo.roleIncluded.onSubscription { subscriptions.update { it + 1 } }
    override val roleExcluded = repo.roleExcluded.onSubscription { subscriptions.update { it + 1 } }
}

/**
 * The host's part: the plugins of server and client, and the routes under "roles".
 */
fun ApplicationTestBuilder.rolesServer(repo: WriteRolesRepo): HttpClient {
    application {
        // Server and client use the same JSON setup, so bodies and websocket frames are encoded
        // with the default Json configuration on both sides.
        install(ServerContentNegotiation) { json() }
        install(ServerWebSockets) { contentConverter = KotlinxWebsocketSerializationConverter(Json) }
        routing {
            // Every route is mounted under the roles prefix, so request paths read /roles/
            // followed by the method name.
            route("roles") { configureWriteRolesRepoRoutes(repo) }
        }
    }
    // The client is bound to this test application, so its requests are handled in-process.
    return createClient {
        install(ClientContentNegotiation) { json() }
        install(ClientWebSockets) { contentConverter = KotlinxWebsocketSerializationConverter(Json) }
    }
}

class WriteKtorRolesRepoRoutesTest {
    private val admin = """{"plain":"admin"}"""
    private val guest = """{"plain":"guest"}"""
    /**
     * The subject in polymorphic form, where the type field names the Direct class.
     */
    private val subject = """{"type":"dev.inmo.kroles.repos.BaseRoleSubject.Direct","identifier":"user"}"""
    private val user = BaseRoleSubject.Direct("user")

    @Test
    fun postsAnswerAndChangeTheRepo() = testApplication {
        val repo = WriteKeyValueRolesRepo()
        val client = rolesServer(repo)
        suspend fun post(path: String, body: String) = client.post("/roles/$path") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        // Checks the response text against the expected Boolean, then checks the user's roles in
        // the repo; null means the user has no entry yet.
        suspend fun assertAnswer(answer: Boolean, path: String, body: String, roles: Set<BaseRole>?) {
            assertEquals(answer.toString(), post(path, body).bodyAsText(), path)
            assertEquals(roles, repo.getDirectSubjectsRoles()[user], path)
        }

        assertAnswer(true, "createRole", admin, null)
        assertAnswer(false, "createRole", admin, null)
        assertAnswer(true, "includeDirect", """{"subject":$subject,"role":$admin}""", setOf(BaseRole("admin")))
        assertAnswer(true, "includeDirects", """{"subject":$subject,"roles":[$admin,$guest]}""", setOf(BaseRole("admin"), BaseRole("guest")))
        assertAnswer(true, "excludeDirect", """{"subject":$subject,"role":$admin}""", setOf(BaseRole("guest")))
        // False because admin was already excluded, so nothing changes.
        assertAnswer(false, "excludeDirects", """{"subject":$subject,"roles":[$admin]}""", setOf(BaseRole("guest")))
        assertAnswer(true, "modifyDirect", """{"subject":$subject,"toExclude":[$guest],"toInclude":[$admin]}""", setOf(BaseRole("admin")))
        // Removing admin empties the user's set but keeps the user's entry, so the expected value
        // is an empty set and not null.
        assertAnswer(true, "removeRole", admin, emptySet())
        assertAnswer(false, "removeRole", admin, emptySet())

        // Every route is expected to reject a JSON null body with status 400.
        for (path in listOf("includeDirect", "includeDirects", "excludeDirect", "excludeDirects", "modifyDirect", "createRole", "removeRole")) {
            assertEquals(HttpStatusCode.BadRequest, post(path, "null").status, path)
        }
    }

    @Test
    fun websocketStreamsTheEvents() = testApplication {
        val repo = ListenedRolesRepo()
        rolesServer(repo).webSocket("/roles/roleIncludedFlow") {
            // Waits for the route's subscription so that the inclusion below is not emitted before
            // anyone listens.
            repo.subscriptions.first { it == 1 }
            repo.includeDirect(user, BaseRole("admin"))
            // A Pair is serialized as an object with first and second fields.
            assertEquals("""{"first":$subject,"second":$admin}""", (incoming.receive() as Frame.Text).readText())
        }
    }
}
