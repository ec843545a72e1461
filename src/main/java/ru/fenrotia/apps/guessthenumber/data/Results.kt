/*
 * Holds win, loss and draw counts for one difficulty value.
 */
package ru.fenrotia.apps.guessthenumber.data

class Results(var difficulty: Int) {
    var win = 0
    var lose = 0
    var draw = 0
}
