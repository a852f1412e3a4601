/*
 * Builds composable yes/no checks on RWMRole access rights. Every checker answers a suspend call.
 * The plus, times and not operators wrap existing checkers into OR, AND and negation. The
 * companion builds Default, which asks its stored rights whether they contain the queried ones.
 */
package dev.inmo.kroles.roles.rwm

import dev.inmo.kroles.roles.rwm.RWMRole.AccessRights
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

interface RightsChecker {
    suspend operator fun invoke(rights: RWMRole.AccessRights): Boolean
    /**
     * The text form is turned into AccessRights first, so composed checkers only need to override
     * the AccessRights overload.
     */
    suspend operator fun invoke(rights: String) = invoke(AccessRights(rights))

    operator fun plus(other: RightsChecker) = object : RightsChecker {
        override suspend fun invoke(rights: RWMRole.AccessRights): Boolean {
            // || short-circuits, so other is never called once this checker returns true.
            return this@RightsChecker.invoke(rights) || other.invoke(rights)
        }
    }
    operator fun times(other: RightsChecker) = object : RightsChecker {
        override suspend fun invoke(rights: RWMRole.AccessRights): Boolean {
            // && short-circuits, so in a * b with a false, b is never called.
            return this@RightsChecker.invoke(rights) && other.invoke(rights)
        }
    }
    operator fun not() = object : RightsChecker {
        override suspend fun invoke(rights: RWMRole.AccessRights): Boolean {
            return !this@RightsChecker.invoke(rights)
        }
    }

    companion object {
        operator fun invoke(
            rights: AccessRights
        ) = Default(rights)
        operator fun invoke(
            rights: String
        ) = invoke(AccessRights(rights))
        operator fun invoke(
            read: Boolean,
            write: Boolean,
            manage: Boolean,
        ) = Default(AccessRights(read, write, manage))
    }

    @Serializable
    @JvmInline
    value class Default(
        private val rights: AccessRights
    ) : RightsChecker {
        override suspend fun invoke(rights: AccessRights): Boolean {
            // The parameter shadows the property; this.rights is the stored value that must
            // contain the queried rights.
            return this.rights.contains(rights)
        }
    }
}
