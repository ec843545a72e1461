/*
 * Checks a candidate list of digits against one constraint. It counts how many entries of arr
 * appear in the candidate and compares that count with value, using the comparison that type
 * selects. arr starts empty and must be filled before check is called; with arr empty the count is
 * 0.
 */
package ru.fenrotia.apps.guessthenumber.data

class Rule(val type: Int, val value: Int) {
    var arr: ArrayList<Int> = ArrayList()

    /**
     * Any type other than the three constants returns true, because result starts true and no
     * branch of the when runs.
     */
    fun check(item: ArrayList<Int>): Boolean {
        var result = true
        when (type) {
            RULE_MAX -> result = checkMax(item)
            RULE_MIN -> result = checkMin(item)
            RULE_ONLY -> result = checkOnly(item)
        }// >= at least
        // <= maximum
        // ==  only

        return result
    }

    private fun checkMax(item: ArrayList<Int>): Boolean {
        var count = 0
        // Each entry of arr counts once if item contains it. For example, arr [1,2,3] and item
        // [3,1,7,8] give a count of 2: RULE_MAX with value 2 passes, RULE_MIN with value 3 fails.
        for (integer in arr) {
            if (item.contains(integer))
                ++count
        }
        return count <= value
    }

    private fun checkMin(item: ArrayList<Int>): Boolean {
        var count = 0
        for (integer in arr) {
            if (item.contains(integer))
                ++count
        }
        return count >= value
    }

    private fun checkOnly(item: ArrayList<Int>): Boolean {
        var count = 0
        for (integer in arr) {
            if (item.contains(integer))
                ++count
        }
        return count == value
    }

    companion object {
        const val RULE_MAX = 0
        const val RULE_MIN = 1
        const val RULE_ONLY = 2
    }
}
