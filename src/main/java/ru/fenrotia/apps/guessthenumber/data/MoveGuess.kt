/*
 * Scores a four-digit guess against a secret digit list and keeps the result string, which
 * candidates are later re-scored against.
 */
package ru.fenrotia.apps.guessthenumber.data

class MoveGuess(val move: String, val result: String) {

    /**
     * Count of guessed digits found in the secret, i.e. its X and O marks.
     */
    val size = result.replace("-", "").length
    /**
     * Reads the first four characters as digits; a non-digit or a shorter move throws.
     */
    val moveArr = arrayListOf<Int>().apply {
        for (i in 0 until 4) {
            add(move.substring(i, i + 1).toInt())
        }
    }

    /**
     * Treats item as the secret and requires the identical string, mark order included.
     */
    fun checkMove(item: ArrayList<Int>): Boolean {
        val result = checkString(item, move)
        return result == this.result
    }

    companion object {
        fun check(number: ArrayList<Int>, move: String) =
            MoveGuess(move, checkString(number, move))

        /**
         * X marks a digit in place, O a digit elsewhere and - an absent digit; the X marks lead
         * only if the first hit is an X. E.g. the secret [1, 2, 3, 4] against "3254" gives "OXX-".
         */
        private fun checkString(number: ArrayList<Int>, move: String): String {
            val moveNum = arrayListOf<Int>()
            for (i in 0 until 4) {
                moveNum.add(move.substring(i, i + 1).toInt())
            }
            var res = ""
            var xs = ""
            var dashes = ""
            var first = 0 //1 - x 2 - o
            for (i in 0 until 4) {
                if (number.contains(moveNum[i])) {
                    if (number[i] != moveNum[i]) {
                        res += "O"
                        if (first == 0) first = 2
                    } else {
                        xs += "X"
                        if (first == 0) first = 1
                    }
                } else
                    dashes += "-"
            }
            return if (first == 1) xs + res + dashes else res + xs + dashes
        }
    }

    override fun toString(): String {
        return "move=$move result=$result"
    }
}
