package dev.inmo.kroles.roles.rwm

import kotlinx.serialization.Serializable

interface RWMRole {
    /**
     * Read, write and manage rights; made from a string of the letters r, w and m too.
     */
    @Serializable
    data class AccessRights(
        val read: Boolean,
        val write: Boolean,
        val manage: Boolean
    ) {
        constructor(rights: String) : this('r' in rights, 'w' in rights, 'm' in rights)

        /**
         * True when these rights hold every right that [other] holds.
         */
        operator fun contains(other: AccessRights): Boolean =
            (read || !other.read) && (write || !other.write) && (manage || !other.manage)
    }
}
