/*
 * Renders a read-only table of game results on a SurfaceView from a background thread that
 * repaints about every 50 ms. The constructor resolves the difficulty names, reads the result rows
 * once, picks paints, and registers surface callbacks that start the thread when the surface
 * appears and stop and join it when it goes away. On each frame drawView fills the background and
 * builds the title label on the first frame only, since it needs the canvas width. drawResults
 * then draws a three-column header and one row per result.
 */
package ru.fenrotia.apps.guessthenumber.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import ru.fenrotia.apps.guessthenumber.Painters
import ru.fenrotia.apps.guessthenumber.R
import ru.fenrotia.apps.guessthenumber.actors.LabelActor
import ru.fenrotia.apps.guessthenumber.data.Guesser
import ru.fenrotia.apps.guessthenumber.data.Results
import ru.fenrotia.apps.guessthenumber.database.GuessDatabase

class ResultsView : SurfaceView {

    private lateinit var mThread: ViewThread
    private lateinit var mTextPaint: Paint
    private lateinit var mBackgroundPaint: Paint
    private lateinit var mShapePaint: Paint

    private lateinit var mLabelActor: LabelActor
    private var isInitActors = false

    /**
     * Captured once in the constructor and not reloaded per frame; each element becomes one row in
     * drawResults.
     */
    private val results: List<Results>

    /**
     * Resolved once in the constructor; drawResults picks one of these per row by the row's
     * difficulty.
     */
    private val mEasyText: String
    private val mNormalText: String
    private val mHardText: String

// Public constructor
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mEasyText = context.getString(R.string.easy)
        mNormalText = context.getString(R.string.normal)
        mHardText = context.getString(R.string.hard)

        holder.addCallback(object : SurfaceHolder.Callback {
            // Called when the underlying Surface is created or recreated
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                mThread = ViewThread(this@ResultsView)
                mThread.setRunning(true)
                mThread.start()
            }

            // Called when the underlying Surface is destroyed
            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                // The flag is cleared first so run() leaves its loop, and join is retried after an
                // InterruptedException, so this callback returns only after the render thread has
                // ended.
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

        GuessDatabase(context)
        // allResults is read only after a GuessDatabase has been constructed with this context.
        results= GuessDatabase.allResults
        init()
    }

    private fun init(){
        val painters = Painters.getInstance(context)
        mTextPaint = painters.aboutPaint
        mBackgroundPaint = painters.backgroundPaint
        mShapePaint = painters.shapePaint
    }

    /**
     * The label spans the canvas width minus 50 px on each side, and its height and top are both
     * 1.8 times the keyboard text size: with a 40 px size and a 1080 px canvas it sits at (50, 72)
     * and is 980 by 72.
     */
    private fun initActors(canvas: Canvas) {
        val painters = Painters.getInstance(context)
        val text = resources.getString(R.string.results)


        val w = canvas.width - 100f
        val h = painters.keyboardTextPaint.textSize * 1.8f
        mLabelActor = LabelActor(50f, h, w, h, context)
        mLabelActor.text = text

        isInitActors = true
    }

    /**
     * The background is filled first so the label and table are drawn over it on every frame.
     */
    fun drawView(canvas: Canvas) {
        val w =  canvas.width.toFloat()
        val h = canvas.height.toFloat()
        canvas.drawRect(0f, 0f, w, h, mBackgroundPaint)

        if (!isInitActors) {
            initActors(canvas)
        }

        mLabelActor.draw(canvas)

        drawResults(canvas)
    }

    /**
     * Column spacing is 1.5 times the width of "XXXX". With that width L = 100 and w = 1080, the
     * headers sit at x = 290, 440 and 590, the dividers at 365 and 515, and the underline runs
     * from 240 to 640. The header baseline is two label heights below the label's top.
     */
    private fun drawResults(canvas: Canvas){
        val w =  canvas.width.toFloat()
        var y = mLabelActor.y + mLabelActor.h*2
        val length = mTextPaint.measureText("XXXX")
        val height = mTextPaint.textSize
        var x = w/2 - 2.5f*length
        canvas.drawLine(x-0.5f*length, y+height/2,x+3.5f*length, y+height/2, mShapePaint)
        // Header text uses whatever alignment mTextPaint last had; once a row has been drawn, that
        // is CENTER.
        canvas.drawText(resources.getString(R.string.win), x, y, mTextPaint)
        canvas.drawLine(x+0.75f * length, y-height,x+0.75f * length, y+6*height, mShapePaint)
        x += 1.5f * length
        canvas.drawText(resources.getString(R.string.draw_r), x, y, mTextPaint)
        canvas.drawLine(x+0.75f * length, y-height,x+0.75f * length, y+6*height, mShapePaint)
        x += 1.5f * length
        canvas.drawText(resources.getString(R.string.lose), x, y, mTextPaint)

        y += height*0.25f
        // Rows start a quarter text height below the header and step 1.5 text heights each. Counts
        // reuse the header x positions, and the difficulty name starts at w/2 + 1.5L, which is 690
        // in the example.
        for (r in results ){
            y += height * 1.5f
            var x = w/2 + 1.5f * length
            mTextPaint.textAlign = Paint.Align.LEFT
            // A difficulty that matches none of the three constants draws no name, but its counts
            // are still drawn.
            when (r.difficulty) {
                Guesser.EASY -> canvas.drawText(mEasyText, x, y, mTextPaint)
                Guesser.NORMAL -> canvas.drawText(mNormalText, x, y, mTextPaint)
                Guesser.HARD -> canvas.drawText(mHardText, x, y, mTextPaint)
            }
            mTextPaint.textAlign = Paint.Align.CENTER
            canvas.drawText(r.win.toString(), w/2 - 2.5f*length, y, mTextPaint)
            canvas.drawText(r.draw.toString(), w/2 - 2.5f*length + 1.5f * length, y, mTextPaint)
            canvas.drawText(r.lose.toString(), w/2 - 2.5f*length + 3f * length, y, mTextPaint)
        }

    }


    @SuppressLint("WrongCall")
    inner class ViewThread(private val mView: ResultsView) : Thread() {

        var canvas: Canvas? = null
        @Volatile private var running = true
        private var mPrevTime: Long = 0 // last time to time

        fun setRunning(run: Boolean) {
            running = run
        }

        /**
         * Each pass locks the surface, draws under the holder's monitor, and then sleeps 50 ms.
         * The finally block posts any canvas held in the field, even when drawing threw.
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
                    Thread.sleep(50)
                } catch (e: Exception) {
                } finally {
                    if (canvas != null)
                        mView.holder.unlockCanvasAndPost(canvas)
                }
            }
        }
    }
}
