/*
 * Each write posts a JSON body to baseUrl/<name> and reads back a Boolean, and each event flow
 * streams from a websocket at baseUrl/<name>Flow. The flows are cold channelFlows, so every
 * collector opens its own session when it starts, and the reconnecting wrappers reopen that
 * session after each end or failure while the collector stays active.
 */
package dev.inmo.kroles.repos.repos.ktor.client

import dev.inmo.kroles.repos.BaseRoleSubject
import dev.inmo.kroles.repos.WriteRolesRepo
import dev.inmo.kroles.repos.repos.ktor.RolesKtorConstants
import dev.inmo.kroles.roles.BaseRole
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/**
 * Writes and follows the roles repo that a server mounted with configureWriteRolesRepoRoutes at [baseUrl]. The
 * [client] must have ContentNegotiation with JSON and WebSockets with a kotlinx content converter installed.
 */
class WriteKtorRolesRepo(
    private val baseUrl: String,
    private val client: HttpClient
) : WriteRolesRepo {
    private val useSecureConnection = baseUrl.startsWith("https")
    /**
     * Always true, so sessions keep being reopened until the collector goes away.
     */
    private val checkReconnection: suspend (Throwable?) -> Boolean = { true }

    // Ktor's websocket client upgrades only ws and wss urls
    private fun webSocketUrl(path: String) = "${baseUrl.replaceFirst("http", "ws")}/$path"

    private fun roleFlow(path: String): Flow<BaseRole> = channelFlow(
        ReconnectingRoleWebsocket(
            RoleWebsocketSessionRequest(useSecureConnection, client, webSocketUrl(path), EmptyRequestBuilder),
            checkReconnection
        )
    )

    override val roleCreated = roleFlow("roleCreatedFlow")
    override val roleRemoved = roleFlow("roleRemovedFlow")
    /**
     * The included and excluded pairs each use their own request class, and each one feeds a
     * ReconnectingPairWebsocket.
     */
    override val roleIncluded: Flow<Pair<BaseRoleSubject, BaseRole>> = channelFlow(
        ReconnectingPairWebsocket(
            RoleIncludedWebsocketSessionRequest(useSecureConnection, client, webSocketUrl("roleIncludedFlow"), EmptyRequestBuilder),
            checkReconnection
        )
    )
    override val roleExcluded: Flow<Pair<BaseRoleSubject, BaseRole>> = channelFlow(
        ReconnectingPairWebsocket(
            RoleExcludedWebsocketSessionRequest(useSecureConnection, client, webSocketUrl("roleExcludedFlow"), EmptyRequestBuilder),
            checkReconnection
        )
    )

    /**
     * reified T gives setBody the body's full type for serialization, and the reply is read as a
     * Boolean. A slash is always inserted, so baseUrl is expected without a trailing one.
     */
    private suspend inline fun <reified T> post(path: String, body: T): Boolean = client.post("$baseUrl/$path") {
        contentType(ContentType.Application.Json)
        setBody(body)
    }.body()

    override suspend fun includeDirect(subject: BaseRoleSubject, role: BaseRole): Boolean =
        post("includeDirect", RolesKtorConstants.IncludeExcludeWrapper(subject, role))

    override suspend fun includeDirect(subject: BaseRoleSubject, roles: List<BaseRole>): Boolean =
        post("includeDirects", RolesKtorConstants.IncludesExcludesWrapper(subject, roles))

    override suspend fun excludeDirect(subject: BaseRoleSubject, role: BaseRole): Boolean =
        post("excludeDirect", RolesKtorConstants.IncludeExcludeWrapper(subject, role))

    override suspend fun excludeDirect(subject: BaseRoleSubject, roles: List<BaseRole>): Boolean =
        post("excludeDirects", RolesKtorConstants.IncludesExcludesWrapper(subject, roles))

    override suspend fun modifyDirect(
        subject: BaseRoleSubject,
        toExclude: List<BaseRole>,
        toInclude: List<BaseRole>
    ): Boolean = post("modifyDirect", RolesKtorConstants.ModifyWrapper(subject, toExclude, toInclude))

    /**
     * Creation and removal post the bare role rather than a wrapper.
     */
    override suspend fun createRole(role: BaseRole): Boolean = post("createRole", role)

    override suspend fun removeRole(role: BaseRole): Boolean = post("removeRole", role)
}
