/*
 * Handles a request to add several roles to a subject. The body is read as an
 * IncludesExcludesWrapper, and its subject and roles go to WriteRolesRepo.includeDirect. The
 * repo's result is sent back as the response.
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
internal suspend fun PipelineContext<Unit, ApplicationCall>.includeDirectHandler(
    repo: WriteRolesRepo
) {
    val call = context
    val request = call.receiveNullable<IncludesExcludesWrapper>() ?: throw CannotTransformContentToTypeException(typeInfo<IncludesExcludesWrapper>().kotlinType!!)

    val response = repo.includeDirect(request.subject, request.roles)

    // The result is tagged Boolean so the serializer knows what to encode.
    call.response.responseType = typeInfo<Boolean>()
    // Sends the result through the response send pipeline. responseType must be set before this
    // call so that serialization uses it.
    call.response.pipeline.execute(call, response)
}
