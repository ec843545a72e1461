/*
 * Keeps one row of win, draw and lose counts per difficulty in the results table. Reads and writes
 * go through companion functions that share one process-wide SQLiteDatabase. The first
 * GuessDatabase construction opens that connection through GuessDbHelper, and it must happen
 * before any companion function touches the lateinit mDatabase. setResults chooses between insert
 * and update by first looking the difficulty up with getResults. Both paths build their columns
 * with getContentValue.
 */
package ru.fenrotia.apps.guessthenumber.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import ru.fenrotia.apps.guessthenumber.data.Guesser
import ru.fenrotia.apps.guessthenumber.data.Results

class GuessDatabase(context: Context) {

    init {

        // isInit is set after the first construction, so every later construction reuses the same
        // connection and ignores its own context.
        if (!isInit) {
            val appContext = context.applicationContext
            mDatabase = GuessDbHelper(appContext).writableDatabase
            isInit = true
        }

    }

    companion object {

        var isInit = false
        private lateinit var mDatabase: SQLiteDatabase

        /**
         * Always returns three entries, in the order EASY, NORMAL, HARD. A difficulty with no
         * stored row appears as a new Results(difficulty), which is not written back.
         */
        val allResults: List<Results>
            get() {
                val list = mutableListOf<Results>()
                run {
                    val res = getResults(Guesser.EASY)
                    if (res == null) {
                        list.add(Results(Guesser.EASY))
                    } else {
                        list.add(res)
                    }
                }

                run {
                    val res = getResults(Guesser.NORMAL)
                    if (res == null) {
                        list.add(Results(Guesser.NORMAL))
                    } else {
                        list.add(res)
                    }
                }

                run {
                    val res = getResults(Guesser.HARD)
                    if (res == null) {
                        list.add(Results(Guesser.HARD))
                    } else {
                        list.add(res)
                    }
                }
                return list
            }

        fun setResults(results: Results) {
            if (getResults(results.difficulty) == null) {
                addResults(results)
            } else {
                updateResults(results)
            }
        }

        private fun addResults(results: Results) {
            val values = getContentValue(results)
            mDatabase.insert("results", null, values)
        }

        private fun updateResults(results: Results) {
            // The update touches every row whose difficulty matches, not just one.
            val whereClause = "difficulty=" + results.difficulty
            val values = getContentValue(results)
            mDatabase.update("results", values, whereClause, null)
        }

        /**
         * On an empty result, moveToFirst leaves the cursor after the last row; that is how a
         * missing difficulty is detected and null returned. If several rows share the difficulty,
         * only the first one in difficulty DESC order is read.
         */
        fun getResults(difficulty: Int): Results? {
            val whereClause = "difficulty=" + difficulty
            val cursor = queryResults(whereClause, null)

            cursor.moveToFirst()

            if (cursor.isAfterLast) {
                cursor.close()
                return null
            }

            val results = cursor.results
            cursor.close()
            return results
        }

        fun deleteResults(difficulty: Int) {
            val whereClause = "difficulty=" + difficulty
            mDatabase.delete("results", whereClause, null)
        }

        /**
         * Selects all columns, sorted by difficulty in descending order. The caller owns the
         * returned cursor and must close it.
         */
        private fun queryResults(whereClause: String?, whereArgs: Array<String>?): GuessCursorWrapper {
            val cursor = mDatabase.query(
                    "results",
                    null,
                    whereClause,
                    whereArgs,
                    null,
                    null,
                    "difficulty DESC"
            )
            return GuessCursorWrapper(cursor)
        }

        private fun getContentValue(results: Results): ContentValues {
            val contentValues = ContentValues()
            contentValues.put("difficulty", results.difficulty)
            contentValues.put("win", results.win)
            contentValues.put("draw", results.draw)
            contentValues.put("lose", results.lose)

            return contentValues
        }
    }
}
