/*
 * Registers the server side of a write roles repo on a Ktor Route: four named websocket
 * registrations get the repo's change-event sources, and seven POST paths each hand the call to
 * the repo.
 */
package dev.inmo.kroles.repos.ktor.repos.ktor.server

import dev.inmo.kroles.repos.WriteRolesRepo
import dev.inmo.kroles.repos.repos.ktor.RolesKtorConstants
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.post

/**
 * The route names here, flow names and post paths alike, are what clients address, so renaming one
 * breaks callers that still use the old name.
 */
fun Route.configureWriteRolesRepoRoutes(
    repo: WriteRolesRepo
) {
    // Each call pairs one client-facing name with one repo event source.
    includeWebsocketHandling(
        "roleCreatedFlow",
        repo.roleCreated
    )
    includeWebsocketHandling(
        "roleRemovedFlow",
        repo.roleRemoved
    )
    includeWebsocketHandling(
        "roleIncludedFlow",
        repo.roleIncluded
    )
    includeWebsocketHandling(
        "roleExcludedFlow",
        repo.roleExcluded
    )
    post("includeDirect") {
        // The body must deserialize as IncludeExcludeWrapper; this path alone is handled inline,
        // answering with includeDirect's result.
        val request = call.receive<RolesKtorConstants.IncludeExcludeWrapper>()
        call.respond(repo.includeDirect(request.subject, request.role))
    }
    post("includeDirects") {
        includeDirectHandler(repo)
    }
    post("excludeDirect") {
        excludeSingleDirectHandler(repo)
    }
    post("excludeDirects") {
        excludeDirectHandler(repo)
    }
    post("modifyDirect") {
        modifyRoles(repo)
    }
    post("createRole") {
        createRole(repo)
    }
    post("removeRole") {
        removeRole(repo)
    }
}
