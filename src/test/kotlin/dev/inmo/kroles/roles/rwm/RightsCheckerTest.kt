/*
 * Checks that a RightsChecker built from r, w and m letters accepts a request only when it holds
 * every asked right. It also checks that plus, times and not combine checkers as or, and, and not,
 * and that the string and boolean forms build equal values.
 */
package dev.inmo.kroles.roles.rwm

import kotlinx.coroutines.test.runTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class RightsCheckerTest {
    @Test
    fun defaultCheckerHoldsEveryAskedRight() = runTest {
        assertTrue(RightsChecker("rw")("r"))
        assertTrue(RightsChecker("rwm")("rwm"))
        assertFalse(RightsChecker("r")("w"))
        // Fails because m is asked for while only r and w are held.
        assertFalse(RightsChecker("rw")("rm"))
    }

    @Test
    fun combinationsFollowOrAndNot() = runTest {
        val read = RightsChecker("r")
        val write = RightsChecker("w")
        assertTrue((read + write)("w"))
        assertFalse((read + write)("m"))
        assertTrue((read * RightsChecker("rw"))("r"))
        assertFalse((read * write)("w"))
        assertTrue((!read)("w"))
        assertFalse((!read)("r"))
    }

    @Test
    fun stringAndBooleanFormsAgree() {
        assertEquals(RWMRole.AccessRights(true, false, true), RWMRole.AccessRights("rm"))
        assertEquals(RightsChecker("rw"), RightsChecker(read = true, write = true, manage = false))
    }
}
