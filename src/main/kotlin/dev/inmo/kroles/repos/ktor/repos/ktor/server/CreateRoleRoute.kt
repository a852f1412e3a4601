/*
 * Ktor route handler that reads a BaseRole from the request body, passes it to the given
 * WriteRolesRepo to create it, and sends the repo's result back as the response.
 */
package dev.inmo.kroles.repos.ktor.repos.ktor.server

import dev.inmo.kroles.repos.WriteRolesRepo
import dev.inmo.kroles.roles.BaseRole

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

import kotlin.reflect.typeOf

suspend fun PipelineContext<Unit, ApplicationCall>.createRole(
    repo: WriteRolesRepo
) {
    // A null body throws like a malformed one, so createRole never
    // gets null.
    val role = call.receiveNullable<BaseRole>() ?: throw CannotTransformContentToTypeException(
        typeOf<BaseRole>()
    )
    val output = repo.createRole(
        role
    )
    // The response is sent only after the repo call returns.
    call.respond(output)
}
