/*
 * Handles a request to remove one role from a subject. The body is read as an
 * IncludeExcludeWrapper, and its subject and single role go to WriteRolesRepo.excludeDirect. That
 * call's result is returned as the response.
 */
package dev.inmo.kroles.repos.ktor.repos.ktor.server

import dev.inmo.kroles.repos.WriteRolesRepo
import dev.inmo.kroles.repos.repos.ktor.RolesKtorConstants.IncludeExcludeWrapper
import io.ktor.server.application.ApplicationCall
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.responseType
import io.ktor.util.pipeline.PipelineContext
import io.ktor.util.reflect.typeInfo
import io.ktor.util.InternalAPI

@OptIn(InternalAPI::class)
internal suspend fun PipelineContext<Unit, ApplicationCall>.excludeSingleDirectHandler(
    repo: WriteRolesRepo
) {
    val call = context
    // If no body value is received, the handler stops here with
    // CannotTransformContentToTypeException and the repo is never called.
    val request = call.receiveNullable<IncludeExcludeWrapper>() ?: throw CannotTransformContentToTypeException(typeInfo<IncludeExcludeWrapper>().kotlinType!!)

    val response = repo.excludeDirect(request.subject, request.role)

    call.response.responseType = typeInfo<Boolean>()
    // Runs the send pipeline as respond would; the responseType set above guides serialization.
    call.response.pipeline.execute(call, response)
}
