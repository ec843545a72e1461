/*
 * Opens guess.db at version 1. When the file is first created, it makes the results table with
 * difficulty, win, draw and lose columns declared without types.
 */
package ru.fenrotia.apps.guessthenumber.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class GuessDbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, VERSION) {

    /**
     * A null db returns early, so no table is created in that case.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        if (db == null) {
            return
        }
        db.execSQL("create table results(difficulty, win, draw, lose)")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    companion object {
        private const val VERSION = 1
        private const val DATABASE_NAME = "guess.db"
    }
}
