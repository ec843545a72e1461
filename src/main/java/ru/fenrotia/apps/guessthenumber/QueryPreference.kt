/*
 * Reads and writes the chosen difficulty as an Int in the app's default shared preferences.
 */
package ru.fenrotia.apps.guessthenumber

import android.content.Context
import android.preference.PreferenceManager
import ru.fenrotia.apps.guessthenumber.data.Guesser

object QueryPreference {

    private const val PREF_DIFFICULTY = "difficulty"

    fun getDifficulty(context: Context): Int {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Falls back to Guesser.NORMAL when no difficulty has been stored yet.
        return sharedPreferences.getInt(PREF_DIFFICULTY, Guesser.NORMAL)
    }

    fun setDifficulty(context: Context, difficulty: Int) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putInt(PREF_DIFFICULTY, difficulty)
            .apply()
    }
}
