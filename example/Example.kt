/*
 * Starts a local Ktor server that serves a cached in-memory roles repo under /roles, then drives
 * it through the client repo. Both sides install JSON negotiation and a kotlinx websocket
 * converter so that posted bodies and streamed events serialize. main subscribes to inclusions,
 * creates a role, includes it for one subject and excludes it again, prints each result, then
 * shuts everything down.
 */
package dev.inmo.kroles.example

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.repos.CacheRolesRepo
import dev.inmo.kroles.repos.kv.roles.WriteKeyValueRolesRepo
import dev.inmo.kroles.repos.ktor.repos.ktor.server.configureWriteRolesRepoRoutes
import dev.inmo.kroles.repos.repos.ktor.client.WriteKtorRolesRepo
import dev.inmo.kroles.roles.BaseRole
import dev.inmo.kroles.roles.rwm.RightsChecker
import io.ktor.client.HttpClient
import io.ktor.serialization.kotlinx.KotlinxWebsocketSerializationConverter
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import io.ktor.client.engine.cio.CIO as ClientCIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation as ClientContentNegotiation
import io.ktor.client.plugins.websocket.WebSockets as ClientWebSockets
import io.ktor.server.cio.CIO as ServerCIO
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation as ServerContentNegotiation
import io.ktor.server.websocket.WebSockets as ServerWebSockets

fun main(args: Array<String>) = runBlocking {
    // The first argument picks the port, and 8080 is used without one; a non-numeric argument
    // makes toInt throw.
    val port = args.firstOrNull()?.toInt() ?: 8080
    val server = embeddedServer(ServerCIO, port = port, host = "127.0.0.1") {
        install(ServerContentNegotiation) { json() }
        install(ServerWebSockets) { contentConverter = KotlinxWebsocketSerializationConverter(Json) }
        routing {
            route("roles") {
                // The cache loads from a fresh in-memory repo and writes through to it, and it
                // runs its collectors in the application's coroutine scope.
                configureWriteRolesRepoRoutes(CacheRolesRepo(WriteKeyValueRolesRepo(), this@embeddedServer))
            }
        }
    }.start(wait = false)
    val client = HttpClient(ClientCIO) {
        install(ClientContentNegotiation) { json() }
        install(ClientWebSockets) { contentConverter = KotlinxWebsocketSerializationConverter(Json) }
    }
    val repo = WriteKtorRolesRepo("http://127.0.0.1:$port/roles", client)

    // UNDISPATCHED runs the collection in place up to its first suspension, so the subscription
    // starts before the delay. first ends the collection after one pair, which cancels the flow
    // and its websocket.
    val included = async(start = CoroutineStart.UNDISPATCHED) { repo.roleIncluded.first() }
    delay(1000) // lets the websocket of roleIncluded open before the first write
    val role = BaseRole("admin")
    val subject = BaseRoleSubject.Direct("user")
    // On a fresh server the key-value repo reports true for a new role, for a first inclusion and
    // for the exclusion that follows it.
    println("createRole: ${repo.createRole(role)}")
    println("includeDirect: ${repo.includeDirect(subject, role)}")
    println("roleIncluded event: ${included.await()}")
    println("excludeDirect: ${repo.excludeDirect(subject, role)}")
    println("RightsChecker(\"rw\")(\"r\"): ${RightsChecker("rw")("r")}")

    client.close()
    // Allows a 100 ms grace period and waits at most 1000 ms for the server to stop.
    server.stop(100, 1000)
}
