/*
 * Draws the rules page on a SurfaceView from a background thread. When the surface is created, a
 * ViewThread starts; it repeatedly locks the canvas, calls drawView and posts the frame, sleeping
 * 15 ms between frames. When the surface is destroyed, the loop is stopped and the thread is
 * joined. Paints come from the shared Painters instance at construction, but the title LabelActor
 * is built on the first frame because it needs the canvas width.
 */
package ru.fenrotia.apps.guessthenumber.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

import ru.fenrotia.apps.guessthenumber.Painters
import ru.fenrotia.apps.guessthenumber.R
import ru.fenrotia.apps.guessthenumber.actors.LabelActor

class AboutView(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs) {

    private lateinit var mThread: ViewThread
    private var isInitActors: Boolean = false
    private lateinit var mLabelActor: LabelActor

    private lateinit var mBackgroundPaint: Paint
    private lateinit var mShapePaint: Paint
    private lateinit var mTextPaint: Paint

    constructor(context: Context) : this(context, null)

    init {
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                // A new thread is created for each surface, because a Thread cannot be started
                // twice; the previous one was joined in surfaceDestroyed.
                mThread = ViewThread(this@AboutView)
                mThread.setRunning(true)
                mThread.start()
            }

            override fun surfaceChanged(
                surfaceHolder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {

            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                var retry = true
                mThread.setRunning(false)
                // join is retried after an interruption, so this callback does not return while
                // the thread may still be drawing on the surface.
                while (retry) {
                    try {
                        mThread.join()
                        retry = false
                    } catch (e: InterruptedException) {
                        // we will try it again and again...
                    }

                }
            }
        })

        init()
    }

    private fun init() {
        val painters = Painters.getInstance(context)

        mTextPaint = painters.aboutPaint
        mBackgroundPaint = painters.backgroundPaint
        mShapePaint = painters.shapePaint
    }

    private fun initActors(canvas: Canvas) {
        val painters = Painters.getInstance(context)

        val label = resources.getString(R.string.rules)
        val canvasWidth = canvas.width.toFloat()
        val canvasHeight = canvas.height.toFloat()

        // labelHeight is 1.8 times the keyboard paint's text size, not the about paint's; for
        // example, a 40 px text size gives 72 px.
        val labelHeight = painters.keyboardTextPaint.textSize * 1.8f
        mLabelActor = LabelActor(50f, labelHeight, canvasWidth - 100f, labelHeight, context)
        mLabelActor.text = label

        isInitActors = true
    }

    fun drawView(canvas: Canvas) {
        val width = canvas.width.toFloat()
        val height = canvas.height.toFloat()

        // Filling the whole canvas erases the previous frame, since every loop redraws from
        // scratch.
        canvas.drawRect(0f, 0f, width, height, mBackgroundPaint)

        // Actors are built once, sized from the first frame's canvas; a later size change does not
        // rebuild them.
        if (!isInitActors) {
            initActors(canvas)
        }

        mLabelActor.draw(canvas)
        drawRules(canvas)
    }

    private fun drawRules(canvas: Canvas) {
        val width = canvas.width.toFloat()
        val height = canvas.height.toFloat()

        val step = 2.0f

        // The rule text starts two label heights below the label's y; for example, y 72 and h 72
        // give 216.
        var textY = mLabelActor.y + step * mLabelActor.h
        val textX = width / 2

        canvas.drawText("1) " + resources.getString(R.string.you_invent_number),
                textX, textY, mTextPaint)
        // Each line moves down 1.5 text sizes; for example, a 30 px paint gives a 45 px step.
        textY += mTextPaint.textSize * 1.5f

        canvas.drawText("2) " + resources.getString(R.string.opponent_invent_number),
                textX, textY, mTextPaint)
        textY += mTextPaint.textSize * 1.5f

        canvas.drawText("3) " + resources.getString(R.string.guess_the_number),
                textX, textY, mTextPaint)
        textY += mTextPaint.textSize * 1.5f

        canvas.drawText("4) " + resources.getString(R.string.if_contains_number),
                textX, textY, mTextPaint)
        textY += mTextPaint.textSize * 1.5f

        canvas.drawText("5) " + resources.getString(R.string.if_number_in_place),
                textX, textY, mTextPaint)
        // A larger 2.5 step (75 px at 30 px) separates the example block from the numbered rules.
        textY += mTextPaint.textSize * 2.5f

        canvas.drawText(resources.getString(R.string.example), textX, textY, mTextPaint)
        textY += mTextPaint.textSize * 1.5f

        // The example rows are literal strings, not string resources.
        canvas.drawText("2084     OX--", textX, textY, mTextPaint)
        textY += mTextPaint.textSize * 1.5f

        canvas.drawText("1953     XO--", textX, textY, mTextPaint)
        textY += mTextPaint.textSize * 1.5f

        canvas.drawText("6134     OXX-", textX, textY, mTextPaint)
        textY += mTextPaint.textSize * 1.5f

        canvas.drawText("1394     XXO-", textX, textY, mTextPaint)
        textY += mTextPaint.textSize * 1.5f

        canvas.drawText("1234     XXXX", textX, textY, mTextPaint)
    }

    inner class ViewThread(private val mView: AboutView)
        : Thread() {
        private var mPrevTime: Long = 0
        /**
         * Volatile, so the loop sees the false that surfaceDestroyed writes from another thread.
         */
        @Volatile private var running = true
        var canvas: Canvas? = null

        fun setRunning(run: Boolean) {
            running = run
        }

        override fun run() {
            while (running) {
                try {
                    mPrevTime = System.currentTimeMillis()
                    // If lockCanvas returns null, the !! below throws and the catch swallows it;
                    // the loop then tries again on the next pass.
                    canvas = mView.holder.lockCanvas()

                    synchronized(mView.holder) {
                        drawView(canvas!!)
                    }
                    // pause between frames
                    sleep(15)
                } catch (ignored: Exception) {
                } finally {
                    // always release the locked canvas
                    if (canvas != null) {
                        // Posting in finally releases the locked canvas even when drawing throws,
                        // so the next lockCanvas can succeed.
                        mView.holder.unlockCanvasAndPost(canvas)
                    }
                }
            }
        }
    }
}
