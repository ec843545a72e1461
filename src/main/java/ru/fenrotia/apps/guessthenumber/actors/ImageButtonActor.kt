/*
 * A button like ButtonActor that shows an optional bitmap instead of text. It uses the same
 * shadow, tiled fill and border paints from Painters. Hidden buttons neither draw nor accept
 * touches.
 */
package ru.fenrotia.apps.guessthenumber.actors

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import ru.fenrotia.apps.guessthenumber.Painters

class ImageButtonActor(val x: Float, val y: Float, val w: Float,
                       val h: Float, context: Context) : Actor {

    var bitmap: Bitmap? = null
    var isVisible = true

    private val mShapePaint: Paint
    private val mShadowPaint: Paint
    private val mBorderPaint: Paint
    private val mRadius: Float
    private val imgBounds: RectF
    private val bounds: RectF

    init {
        bounds = RectF(x, y, x + w, y + h)
        val painters = Painters.getInstance(context)

        mShapePaint = painters.backgroundPaint
        mShadowPaint = painters.shadowPaint
        mBorderPaint = painters.shapePaint
        mRadius = painters.radius
        // The image is inset 6 dp from each edge, e.g. a 100 by 100 button with dp=2 gives m=12
        // and a 76 by 76 image area.
        val m = painters.dp * 6

        imgBounds = RectF(x + m, y + m, x + w - m, y + h - m)
    }

    override fun draw(canvas: Canvas) {
        if(!this.isVisible) return

        canvas.drawRoundRect(bounds, mRadius, mRadius, mShadowPaint)
        canvas.drawRoundRect(bounds, mRadius, mRadius, mShapePaint)
        canvas.drawRoundRect(bounds, mRadius, mRadius, mBorderPaint)

        bitmap ?: return
        // With a null source rectangle, the whole bitmap is stretched to fill imgBounds, ignoring
        // its aspect ratio.
        canvas.drawBitmap(bitmap!!, null, imgBounds, mBorderPaint)
    }

    override fun inRect(px: Float, py: Float): Boolean {
        if(!this.isVisible) return false
        return bounds.contains(px, py)
    }

}
