/*
 * Plays the guessing side against checkNumber.number, one move per guess() call, scoring each
 * guess through MoveGuess.check and setting isSolved when the result is XXXX. Easy and normal
 * modes first spend two calls on random probes covering eight distinct digits, summing in numbers
 * how many secret digits they hold. They may then narrow mMayBeValues, sometimes with a third
 * probe, before building mAllOptions: the orderings of the remaining digits that pass rules and
 * agree with the recorded moves. Hard mode builds orderings of all ten digits right after one
 * probe. Later calls pick a random candidate and filter the list by its score, so the fields carry
 * the game between calls and guess() must be called in sequence.
 */
package ru.fenrotia.apps.guessthenumber.data

import kotlin.random.Random

class Guesser(val checkNumber: CheckNumber, val difficulty: Int) {

    /**
     * Phase counter: 0 means no probe yet and 1 means one probe made; a call that rules digits out
     * and then picks a candidate raises it by two.
     */
    var step = 0
    /**
     * Sum of the probe sizes, the count of secret digits found in the random probes; if the
     * secret's digits are distinct, two probes leave it at 2 to 4, the cases the narrowing branch
     * handles.
     */
    var numbers = 0
    var isSolved = false
    /**
     * Digits not yet drawn into a random probe; after two probes exactly two remain, which
     * generateThirdStep reads at indexes 0 and 1.
     */
    private val mNotUsed = mutableListOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9)
    /**
     * Constraints every generated candidate must pass; only generateThirdStep adds to it.
     */
    val rules = mutableListOf<Rule>()
    /**
     * Every scored guess, probes included, which the check methods replay to filter candidates.
     */
    val moves = mutableListOf<MoveGuess>()
    /**
     * Digits that may still be in the secret; while its size is still 10, no narrowing has
     * happened yet.
     */
    private val mMayBeValues = mutableListOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9)
    /**
     * Candidate orderings; generateAll only appends and the check methods only remove.
     */
    private val mAllOptions = mutableListOf<ArrayList<Int>>()

    fun totalOptions() = mAllOptions.size

    /**
     * A difficulty other than EASY, NORMAL or HARD matches no branch, and the call does nothing.
     */
    fun guess() {
        when (difficulty) {
            EASY -> guessEasy()
            NORMAL -> guessNormal()
            HARD -> guessHard()
        }
    }

    private fun guessEasy() {
        if (step == 0) {
            val num = generateStep()
            val moveGuess = MoveGuess.check(checkNumber.number, num)
            isSolved = moveGuess.result == "XXXX"
            addStrategyMove(moveGuess)
            step++
            return
        }
        // The first probe already took four digits from mNotUsed, so the two probes cover eight
        // different digits.
        if (step == 1 && numbers < 4) {
            val num = generateStep()
            val moveGuess = MoveGuess.check(checkNumber.number, num)
            isSolved = moveGuess.result == "XXXX"
            addStrategyMove(moveGuess)
            step++
            return
        }
        // All secret digits were in the first probe, so the six unprobed digits are dropped,
        // leaving 24 orderings; mMayBeValues is then below 10, so the next block is skipped and a
        // random pick follows.
        if (step == 1 && numbers == 4) {
            mMayBeValues.removeAll {
                mNotUsed.contains(it)
            }
            generateAll()
            checkAllMovesEasy()
        }
        // Runs after the two probes while no digit is ruled out yet; movesBefore shows whether
        // generateThirdStep added a move.
        if (mMayBeValues.size == 10) {
            val movesBefore = moves.size
            when (numbers) {
                // The two unprobed digits cannot be in the secret, so dropping them leaves eight
                // digits; the loop repeats the same removal once per move.
                4 -> for (move in moves) {
                    mMayBeValues.removeAll {
                        mNotUsed.contains(it)
                    }
                }
                3 -> {
                    // Stops at the first move of size 1 or 0: size 1 gets a third probe, and size
                    // 0 has its four digits dropped.
                    for (move in moves) {
                        if (move.size == 1) {
                            generateThirdStep(move)
                            break
                        } else if (move.size == 0) {
                            mMayBeValues.removeAll {
                                move.moveArr.contains(it)
                            }
                            break;
                        }
                    }
                    // A third probe is this call's move, so the return below skips the random pick.
                    // Ruling digits out makes no move, so the random pick follows.
                    step++
                }
                2 -> {
                    // Same choice as for three found digits; with probe sizes 2 and 0, the second
                    // probe's digits are dropped.
                    for (move in moves) {
                        if (move.size == 1) {
                            generateThirdStep(move)
                            break
                        } else if (move.size == 0) {
                            mMayBeValues.removeAll {
                                move.moveArr.contains(it)
                            }
                            break;
                        }
                    }
                    step++
                }
            }
            // Builds candidates from the remaining digits and filters them by every move so far,
            // including any third probe made above.
            generateAll()
            checkAllMovesEasy()
            if (moves.size > movesBefore) return
        }
        if (step >= 1) {
            // mAllOptions must not be empty here, since Random.nextInt throws for a bound of 0.
            val n = Random.nextInt(mAllOptions.size)
            val list = mAllOptions[n]
            // Joins the digits into the string MoveGuess parses, e.g. [1, 0, 3, 7] gives "1037".
            val num = "" + list[0] + list[1] + list[2] + list[3]
            val moveGuess = MoveGuess.check(checkNumber.number, num)
            isSolved = moveGuess.result == "XXXX"
            moves.add(moveGuess)
            // Only the new move is applied here; earlier moves were applied when the list was
            // built.
            checkMoveEasy(moveGuess)
            step++
        }
    }

    private fun guessNormal() {
        if (step == 0) {
            val num = generateStep()
            val moveGuess = MoveGuess.check(checkNumber.number, num)
            isSolved = moveGuess.result == "XXXX"
            addStrategyMove(moveGuess)
            step++
            return
        }
        if (step == 1 && numbers < 4) {
            val num = generateStep()
            val moveGuess = MoveGuess.check(checkNumber.number, num)
            isSolved = moveGuess.result == "XXXX"
            addStrategyMove(moveGuess)
            step++
            return
        }
        if (step == 1 && numbers == 4) {
            mMayBeValues.removeAll {
                mNotUsed.contains(it)
            }
            generateAll()
            // Unlike easy mode, every candidate is tested against every move.
            checkAllMoves()
        }
        if (mMayBeValues.size == 10) {
            val movesBefore = moves.size
            when (numbers) {
                4 -> for (move in moves) {
                    mMayBeValues.removeAll {
                        mNotUsed.contains(it)
                    }
                }
                3 -> {
                    for (move in moves) {
                        if (move.size == 1) {
                            generateThirdStep(move)
                            break
                        } else if (move.size == 0) {
                            mMayBeValues.removeAll {
                                move.moveArr.contains(it)
                            }
                            break;
                        }
                    }
                    step++
                }
                2 -> {
                    for (move in moves) {
                        if (move.size == 1) {
                            generateThirdStep(move)
                            break
                        } else if (move.size == 0) {
                            mMayBeValues.removeAll {
                                move.moveArr.contains(it)
                            }
                            break;
                        }
                    }
                    step++
                }
            }
            generateAll()
            checkAllMoves()
            if (moves.size > movesBefore) return
        }
        if (step >= 1) {
            val n = Random.nextInt(mAllOptions.size)
            val list = mAllOptions[n]
            val num = "" + list[0] + list[1] + list[2] + list[3]
            val moveGuess = MoveGuess.check(checkNumber.number, num)
            isSolved = moveGuess.result == "XXXX"
            moves.add(moveGuess)
            checkMove(moveGuess)
            step++
        }
    }

    /**
     * Hard mode skips digit narrowing: one probe, then full filtering of every ordering.
     */
    private fun guessHard() {
        if (step == 0) {
            val num = generateStep()
            val moveGuess = MoveGuess.check(checkNumber.number, num)
            addStrategyMove(moveGuess)
            // With ten digits and no rule added on this path, this builds all 5040 orderings, and
            // checkMove keeps those that score like the probe.
            generateAll()
            isSolved = moveGuess.result == "XXXX"
            checkMove(moveGuess)
            step++
            return
        }
        if (step >= 1) {
            val n = Random.nextInt(mAllOptions.size)
            val list = mAllOptions[n]
            val num = "" + list[0] + list[1] + list[2] + list[3]
            val moveGuess = MoveGuess.check(checkNumber.number, num)
            isSolved = moveGuess.result == "XXXX"
            moves.add(moveGuess)
            checkMove(moveGuess)
            step++
        }
    }

    /**
     * Removes each drawn digit from mNotUsed, so successive probes never share a digit.
     */
    private fun generateStep(): String {
        var str = ""
        for (i in 0 until 4) {
            val r_ind = Random.nextInt(mNotUsed.size)
            str += mNotUsed[r_ind].toString()
            mNotUsed.removeAt(r_ind)
        }
        return str

    }

    /**
     * Pairs two digits of a move that found one secret digit with the two never-probed digits; 4 -
     * numbers is how many secret digits that pair holds, and a rule records this. With numbers 3,
     * a size of 1 means the move's first two digits are absent, so they are dropped; a size of 2
     * means its found digit is among them, so its last two are dropped. The probe joins moves but
     * leaves numbers unchanged.
     */
    private fun generateThirdStep(move: MoveGuess) {
        val num = "" + move.moveArr[0] + move.moveArr[1] + mNotUsed[0] + mNotUsed[1]
        val moveGuess = MoveGuess.check(checkNumber.number, num)
        val rule = Rule(2, 4 - numbers)
        rule.arr = arrayListOf(mNotUsed[0], mNotUsed[1])
        rules.add(rule)
        if (moveGuess.size == 4 - numbers) {
            mMayBeValues.removeAll {
                it == (move.moveArr[0]) || it == (move.moveArr[1])
            }
        } else if (moveGuess.size == 4 - numbers + 1) {
            mMayBeValues.removeAll {
                it == (move.moveArr[2]) || it == (move.moveArr[3])
            }
        }
        moves.add(moveGuess)
    }

    private fun createRule(move: MoveGuess) {
        Rule(2, move.size).apply {
            arr = move.moveArr
        }
    }

    /**
     * Records a random probe and adds its count of found secret digits to numbers.
     */
    private fun addStrategyMove(moveGuess: MoveGuess) {
        createRule(moveGuess)
        moves.add(moveGuess)
        numbers += moveGuess.size
    }

    /**
     * Appends each ordering of four different digits from mMayBeValues that passes every rule,
     * without clearing earlier entries; n digits give n(n-1)(n-2)(n-3) orderings, e.g. 8 give
     * 1680.
     */
    private fun generateAll() {
        for (a in mMayBeValues) {
            for (b in mMayBeValues) {
                if (b == a) continue
                for (c in mMayBeValues) {
                    if (c == b || c == a) continue
                    for (d in mMayBeValues) {
                        if (d == c || d == b || d == a) continue
                        val item = arrayListOf(a, b, c, d)
                        val isAllow = checkRules(item)
                        if (isAllow) mAllOptions.add(item)
                    }
                }
            }
        }
    }

    /**
     * With no rules, every item passes.
     */
    private fun checkRules(item: ArrayList<Int>): Boolean {
        for (rule in rules) {
            if (!rule.check(item))
                return false
        }
        return true
    }

    /**
     * Keeps only candidates that would have produced this move's exact result string; iterating a
     * reversed copy lets removal from mAllOptions proceed without disturbing the loop.
     */
    private fun checkMove(move: MoveGuess) {
        for (opt in mAllOptions.reversed()) {
            if (!move.checkMove(opt))
                mAllOptions.remove(opt)
        }
    }

    private fun checkAllMoves() {
        for (move in moves) {
            checkMove(move)
        }
    }

    // Easy mode leaves every fourth option unchecked
    private fun checkMoveEasy(move: MoveGuess) {
        // i counts from the end of the list, and i % 4 is 0 at 0, 4, 8 and so on, so among 24
        // options the ones at positions 23, 19, ..., 3 skip this move's check.
        var i = 0
        for (opt in mAllOptions.reversed()) {
            if (i % 4 > 0) {
                if (!move.checkMove(opt))
                    mAllOptions.remove(opt)
            }
            i++
        }
    }

    private fun checkAllMovesEasy() {
        for (move in moves) {
            checkMoveEasy(move)
        }
    }

    /**
     * Prints the current candidates to standard output.
     */
    fun showAllOptions() {
        println("start options step=$step")
        for (opt in mAllOptions)
            println(opt)
        println("end options")
    }

    /**
     * Values guess() matches against difficulty.
     */
    companion object {
        const val EASY = 0
        const val NORMAL = 1
        const val HARD = 2
    }
}
