/*
 * Draws a fixed rounded box, filled and then outlined with the shared Painters paints, with
 * optional text centred inside; when text is null only the box is drawn.
 */
package ru.fenrotia.apps.guessthenumber.actors

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import ru.fenrotia.apps.guessthenumber.Painters

class LabelActor(val x: Float, val y: Float, val w: Float, val h: Float, context: Context): Actor {
    private val bounds = RectF(x, y,  w + x, h + y)
    private val mTextPaint: Paint
    private val mShapePaint: Paint
    private val mBoundsPaint: Paint
    private val mRadius: Float

    var text: String? = null
    var isVisible = true

    init {
        with(Painters.getInstance(context)){
            mTextPaint = keyboardTextPaint
            mShapePaint = backgroundPaint
            mBoundsPaint = shapePaint
            mRadius = radius
        }
    }

    override fun draw(canvas: Canvas) {
        if (!isVisible) return
        canvas.drawRoundRect(bounds, mRadius, mRadius, mShapePaint)
        canvas.drawRoundRect(bounds, mRadius, mRadius, mBoundsPaint)
        text?.let {
            canvas.drawText(it, x+w/2 , y + h/2 + mTextPaint.textSize/3, mTextPaint)
        }
    }

    /**
     * Always false, so the label never takes a touch, even when visible.
     */
    override fun inRect(px: Float, py: Float): Boolean = false

}
