/*
 * A rectangular button with rounded corners, drawn as a shadow, a tiled background fill and a
 * border, with optional centred text. When isVisible is false, the button neither draws nor
 * reports hits.
 */
package ru.fenrotia.apps.guessthenumber.actors

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import ru.fenrotia.apps.guessthenumber.Painters

class ButtonActor(val x: Float, val y: Float, val w: Float,
                  val h: Float, context: Context) : Actor {

    var text: String? = null
    var isPressed = false
    var isVisible = true

    private val mTextPaint: Paint
    private val mShapePaint: Paint
    private val mShadowPaint: Paint
    private val mBorderPaint: Paint
    private val mRadius: Float
    val bounds: RectF

    init {
        bounds = RectF(x, y, x + w, y + h)

        val painters = Painters.getInstance(context)

        mTextPaint = painters.textPaint
        mShapePaint = painters.backgroundPaint
        mShadowPaint = painters.shadowPaint
        mBorderPaint = painters.shapePaint
        mRadius = painters.radius
    }

    override fun inRect(px: Float, py: Float): Boolean {
        if(!this.isVisible) return false
        return bounds.contains(px, py)
    }

    override fun draw(canvas: Canvas) {
        if(!this.isVisible) return

        // Layer order matters: the fill covers the shadow's own shape, so only the offset part of
        // the shadow shows, and the border goes on top.
        canvas.drawRoundRect(bounds, mRadius, mRadius, mShadowPaint)
        canvas.drawRoundRect(bounds, mRadius, mRadius, mShapePaint)
        canvas.drawRoundRect(bounds, mRadius, mRadius, mBorderPaint)

        text ?: return
        // The baseline sits a third of the text size below the vertical centre to roughly centre
        // the glyphs, e.g. y=100, h=60, size 30 gives a baseline of 140.
        canvas.drawText(text!!, x + (w/2f), y + (h/2f) + mTextPaint.textSize / 3, mTextPaint)
    }

}
