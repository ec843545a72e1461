/*
 * Lets the player enter their secret number on an on-screen keyboard before a game starts. A
 * render thread repaints about every 15 ms, building the prompt label and keyboard from the canvas
 * size on its first frame. On the UI thread, onTouchEvent passes presses to the keyboard. When the
 * keyboard reports completion, success() starts a Game with the entered digits and the stored
 * difficulty and asks MainActivity to show the game screen.
 */
package ru.fenrotia.apps.guessthenumber.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import ru.fenrotia.apps.guessthenumber.MainActivity
import ru.fenrotia.apps.guessthenumber.Painters
import ru.fenrotia.apps.guessthenumber.QueryPreference
import ru.fenrotia.apps.guessthenumber.R
import ru.fenrotia.apps.guessthenumber.actors.KeyboardActor
import ru.fenrotia.apps.guessthenumber.actors.LabelActor
import ru.fenrotia.apps.guessthenumber.data.CheckNumber
import ru.fenrotia.apps.guessthenumber.data.Game

class SetNumberView : SurfaceView {

    private lateinit var mThread: ViewThread
    private lateinit var mTextPaint: Paint
    private lateinit var mBackgroundPaint: Paint
    private lateinit var mShapePaint: Paint


    private lateinit var mKeyboard: KeyboardActor
    private lateinit var mLabelActor: LabelActor
    /**
     * Volatile because the render thread sets it in initActors while onTouchEvent reads it on the
     * UI thread; until it is set, touches are ignored.
     */
    @Volatile private var isInitActors = false


// Public constructor
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        holder.addCallback(object : SurfaceHolder.Callback {
            // Called when the underlying Surface is created or recreated
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                mThread = ViewThread(this@SetNumberView)
                mThread.setRunning(true)
                mThread.start()
            }

            // Called when the underlying Surface is destroyed
            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                var retry = true
                mThread.setRunning(false)
                while (retry) {
                    try {
                        mThread.join()
                        retry = false
                    } catch (ignored: InterruptedException) {
                    }

                }
            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, i1: Int, i2: Int) {}
        })
        init()
    }

    private fun init(){
        val painters = Painters.getInstance(context)
        mTextPaint = painters.keyboardTextPaint
        mBackgroundPaint = painters.backgroundPaint
        mShapePaint = painters.shapePaint
    }

    private fun initActors(canvas: Canvas) {
        val painters = Painters.getInstance(context)
        val text = resources.getString(R.string.input_your_number)

        val canvasW = canvas.width.toFloat()
        val canvasH = canvas.height.toFloat()

        // The width is at least the prompt plus two digit widths and otherwise the canvas width
        // minus 100, centered horizontally: on a 1080 px canvas with a shorter prompt, w = 980 and
        // x = 50. A wider prompt gives a negative x. The top is two label heights down.
        val w = Math.max(mTextPaint.measureText(text+"00"), canvasW - 100f)
        val h = painters.keyboardTextPaint.textSize * 1.8f
        mLabelActor = LabelActor((canvasW - w)/2, h*2f, w, h, context)
        mLabelActor.text = text

        // The keyboard fills the bottom third with a 10 px side margin: on a 1080 by 1920 canvas
        // it starts at y = 1280 and is 1060 by 640.
        mKeyboard = KeyboardActor(10f, canvasH * 2 / 3f, canvasW - 20f, canvasH * 1 / 3f, context)

        isInitActors = true
    }



    /**
     * Runs on the UI thread from onTouchEvent. The player's CheckNumber comes from the keyboard's
     * entered moves, and the opponent's is built with no arguments. The cast requires this view to
     * be hosted directly in a MainActivity context.
     */
    private fun success() {
        val checkNumberPlayer = CheckNumber(mKeyboard.getMoveArr())
        val checkNumberOpponent = CheckNumber()
        Game.newGame(checkNumberPlayer, checkNumberOpponent, QueryPreference.getDifficulty(context))
        (context as MainActivity).setGameFragment()
    }


    /**
     * The background is repainted on every frame before the label and keyboard, so earlier frames
     * do not show through.
     */
    fun drawView(canvas: Canvas) {
        val w =  canvas.width.toFloat()
        val h = canvas.height.toFloat()

            canvas.drawRect(0f, 0f, w, h, mBackgroundPaint)
        if (!isInitActors) {
            initActors(canvas)
        }
        mLabelActor.draw(canvas)

        mKeyboard.draw(canvas)
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The event is assumed to be non-null.
        val x = event!!.getX()
        val y = event.getY()

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only presses inside the keyboard count, once the first frame has built it. When
                // touch returns true, the game starts; otherwise the label shows moveString.
                if (isInitActors && mKeyboard.inRect(x, y)) {
                    if (mKeyboard.touch(x, y)) {
                        success()
                    } else {
                        mLabelActor.text = mKeyboard.getMoveString()
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
            }
        }

        // Returning true for every action keeps this view receiving the rest of each gesture.
        return true
    }

    @SuppressLint("WrongCall")
    inner class ViewThread(private val mView: SetNumberView) : Thread() {

        var canvas: Canvas? = null
        @Volatile private var running = true
        private var mPrevTime: Long = 0 // last time to time

        fun setRunning(run: Boolean) {
            running = run
        }

        /**
         * Same lock, draw and post cycle as the results screen, but with a 15 ms pause so keyboard
         * feedback appears sooner.
         */
        override fun run() {
            while (running) {
                try {
                    mPrevTime = System.currentTimeMillis()
                    canvas = mView.holder.lockCanvas()
                    synchronized(mView.holder) {
                        drawView(canvas!!)
                    }
                    // pause between frames
                    Thread.sleep(15)
                } catch (e: Exception) {
                } finally {
                    if (canvas != null)
                        mView.holder.unlockCanvasAndPost(canvas)
                }
            }
        }
    }
}
