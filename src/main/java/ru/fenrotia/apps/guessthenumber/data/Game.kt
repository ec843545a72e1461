/*
 * Tracks one round between the player and a computer opponent, kept as a single current instance
 * in the companion. Player guesses are scored against the opponent's code via MoveGuess.check.
 * Guesser, built from the player's code and difficulty, makes the opponent's guesses. Each move
 * goes into its side's list and into lastMove.
 */
package ru.fenrotia.apps.guessthenumber.data

import android.util.Log

class Game private constructor( val checkNumberPlayer: CheckNumber, val checkNumberOpponent: CheckNumber, val difficulty: Int){
    companion object {

        private var currentGame: Game? = null

        fun newGame(checkNumberPlayer: CheckNumber, checkNumberOpponent: CheckNumber, difficulty: Int): Game {
            currentGame = Game(checkNumberPlayer, checkNumberOpponent, difficulty)
            return currentGame!!
        }

        /**
         * Throws NullPointerException if newGame has not run yet.
         */
        fun getGame(): Game = currentGame!!
    }

    var turn = 0
    var isWin = false
    var isLose = false
    var lastMove: MoveGuess? = null

    val movesPlayer = mutableListOf<MoveGuess>()
    val movesOpponent = mutableListOf<MoveGuess>()

    private val guesser = Guesser(checkNumberPlayer, difficulty)

    fun step(){
        turn = (turn + 1) % 2
    }

    fun playerMove(moveS: String){
        MoveGuess.check(checkNumberOpponent.number, moveS).let {
            lastMove = it
            movesPlayer.add(it)
            isWin = it.result == "XXXX"
        }
    }
    fun opponentMove(){
        guesser.guess()
        // Read after guess so the move just made is the last entry.
        val move = guesser.moves.last()
        lastMove = move
        movesOpponent.add(move)
        isLose = guesser.isSolved
        Log.d("MyTag", "opponent move = $move step=${guesser.step}")
    }
}
