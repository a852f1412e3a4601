package dev.inmo.kroles.repos.ktor.repos.ktor.server

import dev.inmo.kroles.repos.WriteRolesRepo
import dev.inmo.kroles.roles.BaseRole

import io.ktor.server.application.ApplicationCall
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

import kotlin.reflect.typeOf

suspend fun PipelineContext<Unit, ApplicationCall>.createRole(
    repo: WriteRolesRepo
) {
    // context is the ApplicationCall; a null body throws like a malformed one, so createRole never
    // gets null.
    val role = context.receiveNullable<BaseRole>() ?: throw CannotTransformContentToTypeException(
        typeOf<BaseRole>()
    )
    // Same call object the body was read from.
    val call = context
    val output = repo.createRole(
        role
    )
    call.respond(output)
}
