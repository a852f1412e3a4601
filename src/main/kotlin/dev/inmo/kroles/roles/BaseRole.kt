/*
 * A serializable role whose identity is its plain string value.
 */
package dev.inmo.kroles.roles

import kotlinx.serialization.Serializable

@Serializable
data class BaseRole(val plain: String)
