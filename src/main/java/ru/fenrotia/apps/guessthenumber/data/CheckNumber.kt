/*
 * Holds a four-digit code, either given or drawn at random, and renders it as a digit string.
 */
package ru.fenrotia.apps.guessthenumber.data

import kotlin.random.Random

class CheckNumber(val number: ArrayList<Int>) {

    companion object {
        // Picks four distinct random digits
        private fun generate(): ArrayList<Int> {
            val checkNumber = arrayListOf<Int>()
            val list = arrayListOf<Int>()
            for (i in 0..9) {
                list.add(i)
            }
            // Removing each drawn digit from the pool keeps all four distinct; 0 may come first.
            for (i in 0..3) {
                val rand = Random.nextInt(list.size)
                val digit = list[rand]
                checkNumber.add(digit)
                list.removeAt(rand)
            }
            return checkNumber
        }
    }

    constructor() : this(generate())

    /**
     * e.g. [0, 4, 7, 2] becomes "0472".
     */
    override fun toString(): String{
        var str = ""
        for ( n in number){
            str += n
        }
        return str
    }

}
