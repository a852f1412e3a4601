/*
 * Reads a BaseRole from the request body, passes it to the repo's removeRole and sends back that
 * call's result.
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

suspend fun PipelineContext<Unit, ApplicationCall>.removeRole(
    repo: WriteRolesRepo
) {
    // A null body becomes CannotTransformContentToTypeException, so removeRole is never called
    // without a role.
    val role = call.receiveNullable<BaseRole>() ?: throw CannotTransformContentToTypeException(
        typeOf<BaseRole>()
    )
    val output = repo.removeRole(role)
    call.respond(output)
}
