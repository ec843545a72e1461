/*
 * Builds a Results object from the cursor's current row of the results table, reading the
 * difficulty, win, draw and lose columns by name.
 */
package ru.fenrotia.apps.guessthenumber.database

import android.database.Cursor
import android.database.CursorWrapper

import ru.fenrotia.apps.guessthenumber.data.Results

class GuessCursorWrapper : CursorWrapper {

    /**
     * Reads only the row the cursor is on, so the caller must move the cursor first. Each read
     * creates a new Results object.
     */
    val results: Results
        get() {
            val difficultyIndex = getColumnIndex("difficulty")
            val difficulty = getInt(difficultyIndex)

            val winIndex = getColumnIndex("win")
            val win = getInt(winIndex)

            val drawIndex = getColumnIndex("draw")
            val draw = getInt(drawIndex)

            val loseIndex = getColumnIndex("lose")
            val lose = getInt(loseIndex)

            val results = Results(difficulty)

            results.win = win
            results.draw = draw
            results.lose = lose

            return results
        }

    constructor(cursor: Cursor) : super(cursor) {}
}
