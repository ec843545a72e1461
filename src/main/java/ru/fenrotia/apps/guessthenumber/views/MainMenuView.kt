/*
 * Draws the game's main menu on a SurfaceView from a background thread and sends taps to the
 * hosting activity. When the surface is created, a ViewThread repeatedly locks the holder's
 * canvas, calls drawView and posts the frame. When the surface is destroyed, running is cleared
 * and the thread is joined. The actors are built lazily on the first frame from the canvas size.
 * The volatile isInitActors flag then tells the touch handler, which runs on the UI thread, that
 * they exist. Each tapped actor calls a MainActivity method, so the view's context must be a
 * MainActivity.
 */
package ru.fenrotia.apps.guessthenumber.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import ru.fenrotia.apps.guessthenumber.MainActivity
import ru.fenrotia.apps.guessthenumber.Painters
import ru.fenrotia.apps.guessthenumber.R
import ru.fenrotia.apps.guessthenumber.actors.ButtonActor
import ru.fenrotia.apps.guessthenumber.actors.ImageButtonActor
import ru.fenrotia.apps.guessthenumber.actors.LabelActor

class MainMenuView : SurfaceView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(p0: SurfaceHolder) {

                // A new thread is made on each surface creation because a finished Thread cannot
                // be started again.
                mThread = ViewThread(this@MainMenuView)
                mThread.running = true
                mThread.start()
            }

            override fun surfaceChanged(p0: SurfaceHolder, p1: Int, p2: Int, p3: Int) {}

            // Clearing running lets the loop stop after its current frame. The join is retried
            // after every InterruptedException, so this callback returns only once the thread has
            // stopped drawing on the surface.
            override fun surfaceDestroyed(p0: SurfaceHolder) {
                var retry = true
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

        init()
    }

    constructor(context: Context) : this(context, null)

    private lateinit var mThread: ViewThread
    private lateinit var mTextPaint: Paint
    private lateinit var mBackgroundPaint: Paint
    private lateinit var mShapePaint: Paint

    private lateinit var mLabelActor: LabelActor
    private lateinit var mNewGameButton: ButtonActor
    private lateinit var mAboutButton: ButtonActor

    private lateinit var mSettingButton: ImageButtonActor
    private lateinit var mResultsButton: ImageButtonActor

    @Volatile private var isInitActors = false

    /**
     * Takes the paints from the shared Painters instance; drawView fills each frame with the
     * background paint.
     */
    private fun init() {

        val painters = Painters.getInstance(context)
        mTextPaint = painters.textPaint
        mBackgroundPaint = painters.backgroundPaint
        mShapePaint = painters.shapePaint
    }

    /**
     * Lays out all actors from the canvas size. For example, a 1080x1920 canvas with a keyboard
     * text size of 40 gives a label at (50, 72) that is 980 wide and 72 high. The New game button
     * sits at (270, 888) and the About button at (270, 1008), each 540x60. The icons are 135
     * square, with Settings at (877.5, 1717.5) and Results at (67.5, 1717.5).
     */
    private fun initActors(canvas: Canvas) {

        val painters = Painters.getInstance(context)
        val text = resources.getString(R.string.app_name)
        val width = canvas.width.toFloat()
        val height = canvas.height.toFloat()

        var buttonLeft = 50f
        val buttonWidth = width - 100f
        val buttonHeight = painters.keyboardTextPaint.textSize * 1.8f

        mLabelActor = LabelActor(buttonLeft, buttonHeight, buttonWidth, buttonHeight, context)
        mLabelActor.text = text

        // This simplifies to height / 2 - buttonHeight, the top of the first menu button.
        val center = (height / 2 - buttonHeight * 2) + buttonHeight

        buttonLeft = width / 4
        val buttsWidth = width / 2
        val buttsHeight = painters.keyboardTextPaint.textSize * 1.5f

        mNewGameButton = ButtonActor(buttonLeft, center, buttsWidth, buttsHeight, context)
        mNewGameButton.text = resources.getString(R.string.new_game)

        mAboutButton = ButtonActor(
            buttonLeft,
            center + 2 * buttsHeight,
            buttsWidth,
            buttsHeight,
            context
        )
        mAboutButton.text = resources.getString(R.string.about)

        // Images

        val iconWidth = width / 8
        val iconHeight = iconWidth
        val indent = 3 * iconWidth / 2

        mSettingButton = ImageButtonActor(
            width - indent,
            height - indent,
            iconWidth,
            iconHeight,
            context
        )
        mSettingButton.bitmap = painters.settingImg

        mResultsButton = ImageButtonActor(iconWidth / 2, height - indent, iconWidth, iconHeight, context)
        mResultsButton.bitmap = painters.resultsImg

        // The flag is set last, so the touch handler sees it only after every actor is assigned.
        isInitActors = true
    }

    fun drawView(canvas: Canvas) {

        val width = canvas.width.toFloat()
        val height = canvas.height.toFloat()

        canvas.drawRect(0f, 0f, width, height, mBackgroundPaint)

        // The actors are built here rather than in the constructor because the canvas size is
        // known only once drawing starts.
        if (!isInitActors) initActors(canvas)

        mLabelActor.draw(canvas)
        mNewGameButton.draw(canvas)
        mAboutButton.draw(canvas)

        mSettingButton.draw(canvas)
        mResultsButton.draw(canvas)
    }

    inner class ViewThread(private val mView: MainMenuView) : Thread() {

        private var mPrevTime: Long = 0

        @Volatile var running = true
        var canvas: Canvas? = null

        override fun run() {

            while (running) {

                try {
                    mPrevTime = System.currentTimeMillis()

                    // If lockCanvas returns null, drawView's !! throws, the catch skips that
                    // frame, and finally posts nothing.
                    canvas = mView.holder.lockCanvas()
                    synchronized(mView.holder) {

                        drawView(canvas!!)
                    }

                    // Limits drawing to at most one frame per 15 ms plus the drawing time.
                    sleep(15)

                } catch (e: Exception) {

                } finally {

                    // в любом случае освобождаем холст
                    if (canvas != null) {
                        mView.holder.unlockCanvasAndPost(canvas)
                    }
                }
            }
        }
    }

    private fun newGame() {
        (context as MainActivity).newGame()
    }

    private fun about() {
        (context as MainActivity).about()
    }

    private fun settings() {
        (context as MainActivity).settings()
    }

    private fun results() {
        (context as MainActivity).results()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        // The buttons exist once the first frame has built them.
        if (!isInitActors) return true

        val x = event!!.x
        val y = event.y

        when (event.action) {

            // Only presses act; the checks run in order, so if two areas overlap, the first
            // matching actor wins.
            MotionEvent.ACTION_DOWN -> {

                if (mNewGameButton.inRect(x, y)) {

                    newGame()
                }
                else if (mAboutButton.inRect(x, y)) {
                    about()
                }
                else if (mSettingButton.inRect(x, y)) {
                    settings()
                }
                else if (mResultsButton.inRect(x, y)) {
                    results()
                }
            }
            MotionEvent.ACTION_MOVE -> {

            }

            MotionEvent.ACTION_UP -> {

            }
        }

        return true
    }
}
