/*
 * Leaves a request unchanged; the client repo passes it wherever a websocket handshake builder is
 * required.
 */
package dev.inmo.kroles.repos.repos.ktor.client

import io.ktor.client.request.HttpRequestBuilder

object EmptyRequestBuilder : (HttpRequestBuilder) -> Unit {
    override fun invoke(p1: HttpRequestBuilder) = Unit
}
