/*
 * Shows a settings screen on a SurfaceView where the user picks one of three difficulty levels.
 * When the surface is created, a background thread repeatedly locks the canvas, draws a frame and
 * posts it. The first frame builds the title label and three checkers from the canvas size and the
 * stored difficulty. A touch on a checker saves that difficulty through QueryPreference and leaves
 * only that checker marked. The volatile isInitActors flag guards touch handling, because the
 * actors exist only after the first draw.
 */
package ru.fenrotia.apps.guessthenumber.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView

import ru.fenrotia.apps.guessthenumber.Painters
import ru.fenrotia.apps.guessthenumber.QueryPreference
import ru.fenrotia.apps.guessthenumber.R
import ru.fenrotia.apps.guessthenumber.actors.CheckerActor
import ru.fenrotia.apps.guessthenumber.actors.LabelActor
import ru.fenrotia.apps.guessthenumber.data.Guesser

class SettingView(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs) {

    private lateinit var mTextPaint: Paint
    private lateinit var mBackgroundPaint: Paint
    private lateinit var mShapePaint: Paint

    private lateinit var mThread: ViewThread
    private lateinit var mCheckerEasy: CheckerActor
    private lateinit var mCheckerNormal: CheckerActor
    private lateinit var mCheckerHard: CheckerActor
    private lateinit var mLabelActor: LabelActor
    /**
     * Set only after all four actors are assigned. The draw thread writes it and the UI thread
     * reads it in onTouchEvent.
     */
    @Volatile private var isInitActors: Boolean = false

    constructor(context: Context) : this(context, null)

    private fun init() {
        val painters = Painters.getInstance(context)
        mTextPaint = painters.aboutPaint
        mBackgroundPaint = painters.backgroundPaint
        mShapePaint = painters.shapePaint
    }

    /**
     * Runs on the draw thread from drawView, because the layout needs the canvas width.
     */
    private fun initActors(canvas: Canvas) {
        val painters = Painters.getInstance(context)

        // View title
        val titleText = resources.getString(R.string.settings)

        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()

        var deltaY = painters.keyboardTextPaint.textSize * 1.8f
        mLabelActor = LabelActor(50f, deltaY, w - 100, deltaY, context)
        mLabelActor.text = titleText

        val difficulty: Int = QueryPreference.getDifficulty(context)

        // The first checker sits three label-heights down. For example, a keyboard text size of 20
        // gives 36 for the title and 108 for the easy checker. Each later checker is placed 2 *
        // textSize lower.
        deltaY += 2 * deltaY
        val startX = w / 3
        val textSize = painters.aboutPaint.textSize
        // All three checkers share one width: the measured width of "Normal" plus twice the text
        // size.
        val width = painters.aboutPaint.measureText("Normal") + 2 * textSize

        // easy
        val easyText = resources.getString(R.string.easy)
        mCheckerEasy = CheckerActor(
            startX, deltaY,
            width, textSize,
            context
        )
        mCheckerEasy.text = easyText
        // Only the checker equal to the stored difficulty starts checked. If the stored value
        // matches none of the three constants, none is checked.
        mCheckerEasy.checked = difficulty == Guesser.EASY

        // normal
        deltaY += 2f * textSize
        val normalText = resources.getString(R.string.normal)
        mCheckerNormal = CheckerActor(
            startX, deltaY,
            width, textSize,
            context
        )
        mCheckerNormal.text = normalText
        mCheckerNormal.checked = difficulty == Guesser.NORMAL

        // hard
        deltaY += 2f * textSize
        val hardText = resources.getString(R.string.hard)
        mCheckerHard = CheckerActor(
            startX, deltaY,
            width, textSize,
            context
        )
        mCheckerHard.text = hardText
        mCheckerHard.checked = difficulty == Guesser.HARD

        isInitActors = true
    }

    fun drawView(canvas: Canvas) {

        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()

        // background
        canvas.drawRect(0f, 0f, w, h, mBackgroundPaint)

        // Lazy setup on the first frame. Later frames reuse the same actors.
        if (!isInitActors) {
            initActors(canvas)
        }

        // title and difficulty checkers
        mLabelActor.draw(canvas)
        mCheckerEasy.draw(canvas)
        mCheckerNormal.draw(canvas)
        mCheckerHard.draw(canvas)
    }

    /**
     * Saves the choice first, then updates the checked flags. The draw thread shows the change on
     * its next frame.
     */
    private fun setDifficulty(difficulty: Int) {
        QueryPreference.setDifficulty(
            context,
            difficulty
        )
        mCheckerEasy.checked = difficulty == Guesser.EASY
        mCheckerNormal.checked = difficulty == Guesser.NORMAL
        mCheckerHard.checked = difficulty == Guesser.HARD
    }

    inner class ViewThread(private val mView: SettingView) : Thread() {

        private var mPrevTime: Long = 0
        @Volatile private var running = true
        var canvas: Canvas? = null

        fun setRunning(run: Boolean) {
            running = run
        }

        override fun run() {
            while (running) {
                try {
                    mPrevTime = System.currentTimeMillis()

                    // try to get canvas
                    canvas = mView.holder.lockCanvas()

                    // If lockCanvas returns null, the !! throws. The empty catch swallows it and
                    // the loop tries again.
                    synchronized(mView.holder) { this@SettingView.drawView(canvas!!) }
                    // Sets the pace to roughly one frame every 50 ms plus drawing time.
                    sleep(50)
                } catch (ignored: Exception) {
                } finally {
                    // if canvas was locked, post it
                    if (canvas != null) {
                        mView.holder.unlockCanvasAndPost(canvas)
                    }
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The checkers exist once the first frame has built them.
        if (!isInitActors) return true
        // Only ACTION_DOWN is acted on. The first checker whose rect contains the point wins, and
        // touches outside all checkers change nothing.
        val x = event!!.getX()
        val y = event.getY()
        when (event.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                when {
                    mCheckerEasy.inRect(x, y) -> {
                        setDifficulty(Guesser.EASY)
                    }
                    mCheckerNormal.inRect(x, y) -> {
                        setDifficulty(Guesser.NORMAL)
                    }
                    mCheckerHard.inRect(x, y) -> {
                        setDifficulty(Guesser.HARD)
                    }
                }
            }
        }
        // Every event is consumed, so later events of the same gesture keep arriving.
        return true
    }

    init {
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                // A new thread is made on every creation because a finished Thread cannot be
                // started again.
                mThread = ViewThread(this@SettingView)
                mThread.setRunning(true)
                mThread.start()
            }

            override fun surfaceChanged(
                surfaceHolder: SurfaceHolder,
                i: Int, i1: Int, i2: Int
            ) {
            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                var retry = true
                // Clears the loop flag, then waits for the thread to exit, retrying if the wait is
                // interrupted. This keeps the thread from drawing after the surface is gone.
                mThread.setRunning(false)
                while (retry) {
                    try {
                        mThread.join()
                        retry = false
                    } catch (e: InterruptedException) {
                    }
                }
            }
        })
        // Loads the shared paints when the view is constructed, before any surface callback can
        // draw.
        init()
    }
}
