/*
 * Reads a ModifyWrapper from the request body, passes its subject, toExclude and toInclude to the
 * repo's modifyDirect in that order, and sends back whatever modifyDirect returns.
 */
package dev.inmo.kroles.repos.ktor.repos.ktor.server

import dev.inmo.kroles.repos.WriteRolesRepo
import dev.inmo.kroles.repos.repos.ktor.RolesKtorConstants

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

import kotlin.reflect.typeOf

suspend fun PipelineContext<Unit, ApplicationCall>.modifyRoles(
    repo: WriteRolesRepo
) {
    // receiveNullable can yield null for a null body; the elvis turns that into the same exception
    // Ktor uses for untransformable content, so modifyDirect never runs without a wrapper.
    val wrapper = call.receiveNullable<RolesKtorConstants.ModifyWrapper>() ?: throw CannotTransformContentToTypeException(
        typeOf<RolesKtorConstants.ModifyWrapper>()
    )
    val output = repo.modifyDirect(
        wrapper.subject,
        wrapper.toExclude,
        wrapper.toInclude
    )
    call.respond(output)
}
