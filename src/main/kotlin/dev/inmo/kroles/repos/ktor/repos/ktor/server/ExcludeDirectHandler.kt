/*
 * Handles a request to remove several roles from a subject. The body is read as an
 * IncludesExcludesWrapper, and its subject and roles go to WriteRolesRepo.excludeDirect. The
 * repo's result is then sent back as the response.
 */
package dev.inmo.kroles.repos.ktor.repos.ktor.server

import dev.inmo.kroles.repos.WriteRolesRepo
import dev.inmo.kroles.repos.repos.ktor.RolesKtorConstants.IncludesExcludesWrapper
import io.ktor.server.application.ApplicationCall
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.responseType
import io.ktor.util.pipeline.PipelineContext
import io.ktor.util.reflect.typeInfo
import io.ktor.util.InternalAPI

@OptIn(InternalAPI::class)
internal suspend fun PipelineContext<Unit, ApplicationCall>.excludeDirectHandler(
    repo: WriteRolesRepo
) {
    val call = context
    // A null body becomes a CannotTransformContentToTypeException naming the wrapper type, so
    // excludeDirect runs only with a parsed request.
    val request = call.receiveNullable<IncludesExcludesWrapper>() ?: throw CannotTransformContentToTypeException(typeInfo<IncludesExcludesWrapper>().kotlinType!!)

    val response = repo.excludeDirect(request.subject, request.roles)

    // The Boolean response type tells the serializer what to encode.
    call.response.responseType = typeInfo<Boolean>()
    call.response.pipeline.execute(call, response)
}
