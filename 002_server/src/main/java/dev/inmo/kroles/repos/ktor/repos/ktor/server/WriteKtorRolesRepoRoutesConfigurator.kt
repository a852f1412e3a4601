package dev.inmo.kroles.repos.ktor.repos.ktor.server

import dev.inmo.kroles.repos.WriteRolesRepo
import dev.inmo.micro_utils.ktor.server.includeWebsocketHandling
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
        val request = call.receive<IncludeDirectRequest>()
        call.respond(repo.includeDirect(request.roleName, request.subject))
    }
    post("includeDirects") {
        val request = call.receive<IncludeDirectsRequest>()
        // Pairs are applied one at a time in request order, and the response lists each result in
        // that same order; if one call throws, earlier pairs stay applied.
        call.respond(request.map { (roleName, subject) -> repo.includeDirect(roleName, subject) })
    }
    post("excludeDirect") {
        val request = call.receive<ExcludeDirectRequest>()
        call.respond(repo.excludeDirect(request.roleName, request.subject))
    }
    post("excludeDirects") {
        val request = call.receive<ExcludeDirectsRequest>()
        call.respond(request.map { (roleName, subject) -> repo.excludeDirect(roleName, subject) })
    }
    post("modifyDirect") {
        val request = call.receive<ModifyDirectRequest>()
        call.respond(repo.modify(request.roleName, true, request.update))
    }
    post("createRole") {
        val request = call.receive<CreateRoleRequest>()
        call.respond(repo.createRole(request.roleName))
    }
    post("removeRole") {
        val request = call.receive<RemoveRoleRequest>()
        call.respond(
            if (request.includingIncludedRoles) {
                repo.removeRoleAndIncludedRoles(request.roleName)
            } else {
                repo.removeRole(request.roleName)
            }
        )
    }
}
