/*
 * A checkbox with a label. A square box of side h is drawn at the left edge, with the check bitmap
 * inside it when checked is true. The label is drawn to the right of the box. Hidden checkers
 * neither draw nor accept touches. Toggling checked is left to the caller.
 */
package ru.fenrotia.apps.guessthenumber.actors

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import ru.fenrotia.apps.guessthenumber.Painters

class CheckerActor(val x: Float, val y: Float, val w: Float,
                   val h: Float, context: Context) : Actor {

    var text: String? = null
    var checked = false
    var isVisible = true

    private val bounds: RectF
    private val mTextPaint: Paint
    private val mBorderPaint: Paint
    private val mRadius: Float
    private val bitmap: Bitmap
    private val boxBounds: RectF
    private val imgBounds: RectF

    init {
        bounds = RectF(x, y, x + w, y + h)

        val painters = Painters.getInstance(context)

        mTextPaint = painters.aboutPaint
        mBorderPaint = painters.shapePaint
        mRadius = painters.radius / 2

        val m = painters.dp * 4
        bitmap = painters.checkImg
        // The box is square, using h for both sides; the check image is inset 4 dp from each edge.
        boxBounds = RectF(x, y, x + h, y + h)
        imgBounds = RectF(x + m, y + m, x + h - m, y + h - m)
    }

    override fun draw(canvas: Canvas) {
        if(!this.isVisible) return

        canvas.drawRoundRect(boxBounds, mRadius, mRadius, mBorderPaint)
        if(checked) canvas.drawBitmap(bitmap, null, imgBounds, mBorderPaint)

        text ?: return
        // The paint is the shared aboutPaint from Painters, so its alignment is set back to CENTER
        // after drawing.
        mTextPaint.textAlign = Paint.Align.LEFT
        // The label starts half a box width to the right of the box, with its baseline at 0.9 of
        // the height.
        canvas.drawText(text!!, x + h * 1.5f, y + h * 0.9f, mTextPaint)
        mTextPaint.textAlign = Paint.Align.CENTER
    }

    /**
     * The hit area is the full w by h rectangle, so a tap on the label also counts, not just a tap
     * on the box.
     */
    override fun inRect(px: Float, py: Float): Boolean {
        if(!this.isVisible) return false
        return bounds.contains(px, py)
    }

}
