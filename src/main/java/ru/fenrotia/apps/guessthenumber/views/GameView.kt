/*
 * Runs a number-guessing match between the player and an opponent on a SurfaceView, drawing every
 * frame on a worker thread that lives only while the surface exists. Each frame, the thread locks
 * the canvas and calls act under the holder's lock. act draws the board and counts down
 * mShowMoveTime, the time the last move stays on screen. When the countdown runs out, the Game's
 * win and lose flags decide whether to end the match or pass the turn. Touches on the UI thread
 * submit player moves under the same lock and restart the countdown. The actors are built only on
 * the first frame, because they need the canvas size.
 */
package ru.fenrotia.apps.guessthenumber.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import ru.fenrotia.apps.guessthenumber.MainActivity
import ru.fenrotia.apps.guessthenumber.Painters
import ru.fenrotia.apps.guessthenumber.R
import ru.fenrotia.apps.guessthenumber.actors.ButtonActor
import ru.fenrotia.apps.guessthenumber.actors.KeyboardActor
import ru.fenrotia.apps.guessthenumber.actors.LabelActor
import ru.fenrotia.apps.guessthenumber.data.Game
import ru.fenrotia.apps.guessthenumber.data.Guesser
import ru.fenrotia.apps.guessthenumber.data.Results
import ru.fenrotia.apps.guessthenumber.database.GuessDatabase

class GameView(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs) {

    private val mOpponentMoveText = resources.getString(R.string.opponent)
    private val game: Game

    constructor(context: Context) : this(context, null)

    init {
        // A new GameThread is made on every surfaceCreated because a Thread can be started only
        // once.
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                mThread = GameThread(this@GameView)
                mThread.running = true
                mThread.start()
            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, i1: Int, i2: Int) {

            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {

                var retry = true
                // running is cleared first and join is retried after an interrupt, so the loop has
                // stopped touching the surface before surfaceDestroyed returns.
                mThread.running = false
                while (retry) {
                    try {
                        mThread.join()
                        retry = false
                    } catch (e: InterruptedException) {

                    }

                }
            }
        })
        // game must be assigned before init(), which reads game.difficulty.
        game = Game.getGame()
        init()
    }

    inner class GameThread(private val mGameView: GameView) : Thread() {
        /**
         * Volatile so the UI thread's write of false in surfaceDestroyed ends the loop.
         */
        @Volatile var running = true
        var canvas: Canvas? = null
        var prevTime: Long = System.currentTimeMillis()

        override fun run() {
            Log.d("MyTag", "run")

            while (running) {
                try {
                    val nowTime = System.currentTimeMillis()
                    // The first frame's delta is counted from the thread's creation.
                    val delta = nowTime - prevTime
                    prevTime = nowTime
                    // If lockCanvas returns null, canvas!! throws, the catch swallows it and the
                    // finally skips posting.
                    canvas = mGameView.holder.lockCanvas()
                    synchronized(mGameView.holder) { act(delta, canvas!!) }
                    // The sleep runs before the finally, so each frame is posted 40 ms after it
                    // was drawn.
                    Thread.sleep(40)
                } catch (e: Exception) {

                } finally {
                    if (canvas != null) {
                        mGameView.holder.unlockCanvasAndPost(canvas)
                    }
                }
            }
        }
    }

    /**
     * Set on the game thread at the end of initActors and read by onTouchEvent on the UI thread,
     * so touches are handled only once every lateinit actor has been assigned.
     */
    @Volatile private var isInitActors: Boolean = false
    /**
     * Milliseconds left to show the last move; any positive value means a move is on display.
     */
    private var mShowMoveTime: Long = 0
    private lateinit var mThread: GameThread
    private lateinit var mTextPaint: Paint
    private lateinit var mBigTextPaint: Paint
    private lateinit var mBackgroundPaint: Paint
    private lateinit var mShapePaint: Paint
    private lateinit var mDifficultyText: String
    private lateinit var mKeyboard: KeyboardActor
    private lateinit var mNewGameButton: ButtonActor
    private lateinit var mMainMenuButton: ButtonActor
    private lateinit var mLabelActor: LabelActor

    private fun init() {
        val painters = Painters.getInstance(context)
        mTextPaint = painters.textPaint
        mBigTextPaint = painters.keyboardTextPaint
        mBackgroundPaint = painters.backgroundPaint
        mShapePaint = painters.shapePaint

        // This when has no else, so mDifficultyText is assigned only for these three values, and
        // drawField reads it every frame.
        when (game.difficulty) {
            Guesser.EASY -> mDifficultyText = resources.getString(R.string.easy)
            Guesser.NORMAL -> mDifficultyText = resources.getString(R.string.normal)
            Guesser.HARD -> mDifficultyText = resources.getString(R.string.hard)
        }
    }

    private fun initActors(canvas: Canvas) {
        val painters = Painters.getInstance(context)
        val youTurnString = resources.getString(R.string.your_turn)
        val canvasW = canvas.width.toFloat()
        val canvasH = canvas.height.toFloat()
        // The label fits the your-turn text plus two digits with a 40 px margin and is centred: on
        // a 1080x1920 canvas with labelW 400 and labelH 90, labelX is 340 and labelY is 915.
        val labelW = painters.keyboardTextPaint.measureText("${youTurnString}00") + 40
        val labelH = painters.keyboardTextPaint.textSize * 1.5f
        val labelX = (canvas.width / 2).toFloat() - labelW / 2
        val labelY = (canvas.height / 2).toFloat() - labelH / 2
        mLabelActor = LabelActor(labelX, labelY, labelW, labelH, context)
        mLabelActor.text = youTurnString
        mLabelActor.isVisible = game.turn == 0

        // The keyboard fills the bottom third, with a 10 px margin on each side.
        mKeyboard = KeyboardActor(10f, canvasH * 2 / 3, canvasW - 20, canvasH / 3, context)

        // Each button is a third of the width; with left edges at 0.4 and 1.6 widths, the row
        // spans 0.4 + 1 + 0.2 + 1 + 0.4 = 3 widths, so the margins are equal.
        val bw = canvasW / 3
        val bh = labelH
        val bx = bw * 0.4f
        val by = canvasH - bh * 4
        mNewGameButton = ButtonActor(bx, by, bw, bh, context)
        mNewGameButton.text = resources.getString(R.string.new_game)
        mNewGameButton.isVisible = false
        mMainMenuButton = ButtonActor(bx + bw * 1.2f, by, bw, bh, context)
        mMainMenuButton.text = resources.getString(R.string.main_menu)
        mMainMenuButton.isVisible = false

        isInitActors = true
    }

    private fun onEndGame() {
        mKeyboard.isVisible = false
        mNewGameButton.isVisible = true
        mMainMenuButton.isVisible = true

        // created only for its side effects; results are read and written through the companion
        GuessDatabase(context)

        // With no stored row for this difficulty, a new Results for it is used and then saved.
        var results: Results? =  GuessDatabase.getResults(game.difficulty)
        if (results == null) {
            results = Results(game.difficulty)
        }

        when {
            // The draw case must come first; otherwise the isWin branch would also match it and
            // count a win.
            game.isWin && game.isLose -> results.draw = (results.draw + 1)
            game.isWin -> results.win = (results.win + 1)
            game.isLose -> results.lose = (results.lose + 1)
        }

        GuessDatabase.setResults(results)
    }

    private fun opponentStep() {
        game.opponentMove()
        // On the first opponent move, resetting prevTime makes the next frame's delta start now
        // instead of at the previous frame.
        if (game.movesOpponent.size == 1) {
            mThread.prevTime = System.currentTimeMillis()
        }
        mShowMoveTime = SHOW_TIME
        // lastMove is read with !!, so opponentMove must leave a last move set.
        mLabelActor.text = game.lastMove!!.move
    }

    /**
     * Called on the game thread under the holder lock. At expiry, a player win with turn not 1
     * still lets the opponent move; the next expiry then reports a draw if isLose became set, or a
     * win if turn is 1.
     */
    fun act(delta: Long, canvas: Canvas) {
        drawGame(canvas)

        if (mShowMoveTime > 0) {

            mShowMoveTime -= delta

            drawLastMove(canvas)

            if (mShowMoveTime <= 0) {
                when {
                    game.isWin -> when {
                        game.isLose -> {
                            mLabelActor.text = resources.getString(R.string.draw)
                            onEndGame()
                        }
                        game.turn == 1 -> {
                            mLabelActor.text = resources.getString(R.string.you_won)
                            onEndGame()
                        }
                        else -> {
                            opponentStep()
                            game.step()
                        }
                    }
                    game.isLose -> {
                        mLabelActor.text = resources.getString(R.string.you_lose)
                        onEndGame()
                    }
                    else -> {
                        // With neither flag set, turn 0 makes the opponent move at once and any
                        // other turn prompts the player; game.step() runs in both cases.
                        when (game.turn) {
                            0 -> opponentStep()
                            else -> mLabelActor.text = resources.getString(R.string.your_turn)
                        }
                        game.step()
                    }
                }
            }
        }
    }

    fun drawGame(canvas: Canvas) {
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        // The whole background is repainted first, because the content of a locked canvas is not
        // kept between frames.
        canvas.drawRect(0f, 0f, w, h, mBackgroundPaint)

        // On the first frame the actors are built from the canvas size, and the opponent opens if
        // turn is 1.
        if (!isInitActors) {
            initActors(canvas)
            if (game.turn == 1) {
                opponentStep()
            }
        }

        drawField(canvas)

        mKeyboard.draw(canvas)

        mLabelActor.draw(canvas)

        mNewGameButton.draw(canvas)
        mMainMenuButton.draw(canvas)
    }

    private fun drawField(canvas: Canvas) {
        val w = canvas.width
        val h = canvas.height
        // All offsets scale from the width of four X's: at 60 px, the dividers sit at x 108 and w
        // - 108 and run from y 90 to half the height.
        val namePadding = mTextPaint.measureText("XXXX")

        val offsetX0 = namePadding * 1.8f
        val offsetX1 = w - offsetX0

        val offsetY = namePadding * 1.5f
        val lineH = h.toFloat() / 2

        canvas.drawLine(offsetX0, offsetY, offsetX0, lineH, mShapePaint)
        canvas.drawText(resources.getString(R.string.you) + " (" + game.checkNumberPlayer + ")", offsetX0, namePadding, mTextPaint)

        canvas.drawLine(offsetX1, offsetY, offsetX1, lineH, mShapePaint)
        // the opponent's number is revealed only once the game is over
        if (game.isLose || game.isWin)
            canvas.drawText("(" + game.checkNumberOpponent + ") " + mDifficultyText, offsetX1, namePadding, mTextPaint)
        else
            canvas.drawText("(????) " + mDifficultyText, offsetX1, namePadding, mTextPaint)

        var y = offsetY
        // Each row goes one text size below the previous one, with the result 1.4 name widths to
        // the right of the move.
        for (guess in game.movesPlayer) {
            y += mTextPaint.textSize
            val x = namePadding * 1.1f
            canvas.drawText(guess.move, x, y, mTextPaint)
            canvas.drawText(guess.result, x + namePadding * 1.4f, y, mTextPaint)
        }

        y = offsetY
        for (guess in game.movesOpponent) {
            y += mTextPaint.textSize
            // The opponent's rows start 2.5 name widths in from the right edge.
            val x = w - namePadding * 2.5f
            canvas.drawText(guess.move, x, y, mTextPaint)
            canvas.drawText(guess.result, x + namePadding * 1.4f, y, mTextPaint)
        }
    }

    private fun drawLastMove(canvas: Canvas) {
        val x = canvas.width.toFloat() / 2
        // The caption sits half a label height above the label's y, and the result sits 2.2 label
        // heights below the caption, under the label.
        val y = mLabelActor.y - mLabelActor.h / 2
        // The opponent caption is shown only when turn is not 0.
        if (game.turn != 0) {
            canvas.drawText(mOpponentMoveText, x, y, mBigTextPaint)
        }
        canvas.drawText(game.lastMove!!.result, x, y + 2.2f * mLabelActor.h, mBigTextPaint)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Touches are ignored before the first frame has built the actors and while a move is on
        // display, so no move can be entered during the countdown.
        if (!isInitActors || mShowMoveTime > 0)
            return false

        val touchX = event!!.x
        val touchY = event.y

        // Only ACTION_DOWN does anything; moves and other actions still return true.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // When touch returns true, the keyboard string becomes the player's move;
                // otherwise the label echoes the partial entry.
                if (mKeyboard.inRect(touchX, touchY)) {
                    // the move lists and the countdown change under the lock the game thread acts in
                    if (mKeyboard.touch(touchX, touchY)) synchronized(holder) {
                        game.playerMove(mKeyboard.getMoveString())

                        mShowMoveTime = SHOW_TIME
                        mKeyboard.clear()
                        // on hard difficulty the first opponent move follows almost immediately
                        if (game.difficulty == Guesser.HARD && game.movesOpponent.isEmpty()) mShowMoveTime = 200
                    } else {
                        mLabelActor.text = mKeyboard.getMoveString()
                    }
                }
                // The button handlers cast context to MainActivity, so this view must be hosted by
                // that activity.
                if (mNewGameButton.inRect(touchX, touchY)) {
                    (context as MainActivity).newGame()
                }
                if (mMainMenuButton.inRect(touchX, touchY)) {
                    (context as MainActivity).mainMenu()
                }
            }
            MotionEvent.ACTION_MOVE -> {
            }
        }

        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view; the
        // early false return declines it.
        return true
    }

    companion object {
        /**
         * Two seconds per displayed move, about fifty frames at the 40 ms sleep.
         */
        const val SHOW_TIME : Long = 2000
    }
}
