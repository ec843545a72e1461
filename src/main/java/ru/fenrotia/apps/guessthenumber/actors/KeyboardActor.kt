/*
 * Draws a three-column, four-row keypad and records taps as key indices in mNumbers, which draw,
 * touch and the two getters all share. Keys are indexed row by row: 0–8 show digits 1–9, 9 is
 * backspace, 10 is digit 0 and 11 is enter. A pressed digit key disappears, so each digit can be
 * entered once until it is erased or clear runs. touch reports an enter press with exactly four
 * digits; the entry is then read through getMoveString or getMoveArr.
 */
package ru.fenrotia.apps.guessthenumber.actors

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import ru.fenrotia.apps.guessthenumber.Painters

class KeyboardActor(val x: Float, val y: Float, val w: Float, val h: Float, context: Context): Actor {
    /**
     * Hit-test area for inRect, fixed at construction.
     */
    val bounds = RectF(x, y, x + w, y + h)

    private val mShapePaint: Paint
    private val mBoundsPaint: Paint
    private val mShadowPaint: Paint
    private val mTextPaint: Paint
    private val mBackspaceImg: Bitmap
    private val mInputImg: Bitmap
    private val mRadius: Float

    // Indices of the keys pressed so far: 0-8 are digits 1-9, 10 is digit 0
    private val mNumbers = arrayListOf<Int>()
    /**
     * When false, draw paints nothing and inRect rejects every point.
     */
    var isVisible = true

    /**
     * Maps each stored index to its digit in entry order, e.g. indices [2, 10, 0] give "301";
     * indices 9 and 11 are never stored.
     */
    fun getMoveString(): String{
        var res = ""
        for(num in mNumbers){
            when {
                num < 9 -> { res += (num +1).toString() }
                num == 10 -> res += "0"
            }
        }
        return res
    }
    fun getMoveArr(): ArrayList<Int>{
        val res = arrayListOf<Int>()
        for(num in mNumbers){
            when {
                num < 9 -> { res.add(num +1) }
                num == 10 -> res.add(0)
            }
        }
        return res
    }

    init {
        with(Painters.getInstance(context)){
            mShapePaint = backgroundPaint
            mBoundsPaint = shapePaint
            mShadowPaint = shadowPaint
            mTextPaint = keyboardTextPaint
            mBackspaceImg = backspaceImg
            mInputImg = inputImg
            mRadius = radius
        }
    }

    fun clear(){mNumbers.clear()}

    override fun draw(canvas: Canvas) {
        if (!isVisible) return
        val wd = w/3
        val hd = h/4
        // Pressed keys are skipped but still advance the cursor, so the remaining keys keep their
        // grid cells.
        var x = x
        var y = y
        for (i in 0..11) {
            if(mNumbers.contains(i)){
                if(i%3==2) {
                    y += hd
                    x = this.x
                } else
                    x += wd
            } else {
                val p = 5f
                val rect = RectF(x+p, y+p, x+wd-2*p, y+hd-2*p)
                canvas.drawRoundRect(rect, mRadius, mRadius, mShadowPaint)
                canvas.drawRoundRect(rect, mRadius, mRadius, mShapePaint)
                canvas.drawRoundRect(rect, mRadius, mRadius, mBoundsPaint)

                // Adding a third of the text size to the baseline roughly centres the label
                // vertically in the key.
                if(i<9) canvas.drawText("${i+1}", x + wd/2 , y + hd/2 + mTextPaint.textSize/3, mTextPaint)
                else if(i==10) canvas.drawText("0", x + wd/2 , y + hd/2 + mTextPaint.textSize/3, mTextPaint)
                else if (i==9) {
                    val r =  RectF(x + wd/2 - (hd-4*p)/2,y + p*2, x + wd/2 + (hd-4*p)/2,y + hd-4*p+p)
                    canvas.drawBitmap(mBackspaceImg, null, r, null)
                }
                else if (i==11) {
                    val r =  RectF(x + wd/2 - (hd-4*p)/2,y + p*2, x + wd/2 + (hd-4*p)/2,y + hd-4*p+p)
                    canvas.drawBitmap(mInputImg, null, r, null)
                }

                if(i%3==2){
                    x = this.x
                    y += hd
                } else {
                    x += wd
                }
            }
        }

    }

    override fun inRect(px: Float, py: Float): Boolean = bounds.contains(px, py) && isVisible

    // Returns true when the enter key is pressed with four digits entered
    fun touch(px: Float, py: Float): Boolean {
        val wv = w/3
        val hv = h/4

        // Truncating the offsets gives the cell; e.g. with w=300 and h=400, a tap 150 right and
        // 250 below the origin lands in row 2, column 1, so pos 7, digit 8.
        val row = ((py - y)/hv).toInt()
        val column = ((px - x)/wv).toInt()
        val pos = row*3+column
        when {
            // Already-entered digits are ignored, matching their hidden keys.
            pos<9 || pos==10 -> if(!mNumbers.contains(pos)) mNumbers.add(pos)
            pos==9 -> {
                if(mNumbers.size>0) mNumbers.removeAt(mNumbers.lastIndex)
            }
            // Enter leaves the entry in place; only clear empties it.
            pos==11 -> return mNumbers.size == 4
        }

        return false
    }
}
