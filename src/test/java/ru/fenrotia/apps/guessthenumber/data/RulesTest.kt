/*
 * Checks how MoveGuess scores a guess against the fixed number 1234, that checkMove accepts only
 * numbers giving the same score, and that Guesser solves random secrets at each difficulty within
 * a turn bound, every recorded move scored correctly.
 */
package ru.fenrotia.apps.guessthenumber.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The rules the game rests on: how a guess is scored, and that the guesser finds any number.
 */
class RulesTest {

    private val number = arrayListOf(1, 2, 3, 4)

    @Test
    fun scoringCountsPlacedAndMisplacedDigitsInOrder() {
        // X is a digit in place and O a digit elsewhere, written in the guess's digit order and
        // padded with '-', e.g. 2084: 2 elsewhere, 4 in place, so "OX--".
        val scores = mapOf(
            "5678" to "----",
            "2084" to "OX--",
            "1953" to "XO--",
            "1243" to "XXOO",
            "2134" to "OOXX",
            "4321" to "OOOO",
            "1234" to "XXXX"
        )
        for ((move, result) in scores) {
            val guess = MoveGuess.check(number, move)
            assertEquals(move, result, guess.result)
            // size counts the marks that are not '-', e.g. 2 for "2084".
            assertEquals(move, result.count { it != '-' }, guess.size)
        }
        assertEquals(listOf(2, 0, 8, 4), MoveGuess.check(number, "2084").moveArr)
    }

    @Test
    fun aMoveAcceptsOnlyNumbersThatScoreItTheSame() {
        // 1953 against 1234 scores "XO--".
        val move = MoveGuess.check(number, "1953")

        assertTrue(move.checkMove(arrayListOf(1, 2, 3, 4)))
        // 1307 against 1953 also scores "XO--"; 3107 scores "OO--" and 1907 "XX--", so both are
        // refused.
        assertTrue(move.checkMove(arrayListOf(1, 3, 0, 7)))
        assertFalse(move.checkMove(arrayListOf(3, 1, 0, 7)))
        assertFalse(move.checkMove(arrayListOf(1, 9, 0, 7)))
    }

    /** Each call is one turn of the opponent's, so it makes exactly one move. */
    @Test
    fun theGuesserSolvesAtEachDifficultyWithinItsBound() {
        // Each difficulty is tried on 30 random secrets; the bound also ends the loop when a
        // guesser never solves.
        val bounds = mapOf(Guesser.EASY to 40, Guesser.NORMAL to 12, Guesser.HARD to 12)
        for ((difficulty, bound) in bounds) {
            repeat(30) {
                val secret = CheckNumber()
                val guesser = Guesser(secret, difficulty)
                var turns = 0
                while (!guesser.isSolved && turns < bound) {
                    guesser.guess()
                    // Each guess() call must add exactly one move.
                    assertEquals("$secret at $difficulty", ++turns, guesser.moves.size)
                }

                assertTrue("$secret at $difficulty", guesser.isSolved)
                // The final move is the secret's own string form.
                assertEquals(secret.toString(), guesser.moves.last().move)
                guesser.moves.forEach { assertEquals(MoveGuess.check(secret.number, it.move).result, it.result) }
            }
        }
    }
}
