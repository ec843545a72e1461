/*
 * Builds, once per process, the paints, sizes and bitmaps that the drawing actors share.
 * Everything is read from resources in the constructor. getInstance hands out the same object to
 * every caller. Because actors hold these Paint objects directly rather than copies, changing a
 * paint's settings affects every actor that draws with it.
 */
package ru.fenrotia.apps.guessthenumber

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface

class Painters private constructor(context: Context) {

    companion object {

        private var painters: Painters? = null

        /**
         * Lazy singleton: only the context from the first call is used, and later contexts are
         * ignored.
         */
        fun getInstance(context: Context): Painters {
            if (painters == null)
                painters = Painters(context)
            return painters!!
        }
    }

    val dp: Float
    val radius: Float

    val textPaint: Paint
    val keyboardTextPaint: Paint
    val aboutPaint: Paint

    val backgroundPaint: Paint
    val shapePaint: Paint
    val shadowPaint: Paint

    val backspaceImg: Bitmap
    val inputImg: Bitmap
    val settingImg: Bitmap
    val checkImg: Bitmap
    val resultsImg: Bitmap

    init {
        val res = context.resources

        // getDimension returns pixels already scaled for the device density, so all sizes below
        // are in pixels.
        dp = res.getDimension(R.dimen.dp)
        radius = res.getDimension(R.dimen.radius)

        textPaint = Paint()
        textPaint.color = res.getColor(R.color.colorText)
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.style = Paint.Style.STROKE
        textPaint.strokeWidth = res.getDimension(R.dimen.stroke)
        textPaint.typeface = Typeface.MONOSPACE
        textPaint.textSize = res.getDimension(R.dimen.text_size_base)

        // The Paint copy constructor carries over colour, stroke, monospace font and centred
        // alignment, so only the size differs.
        keyboardTextPaint = Paint(textPaint)
        keyboardTextPaint.textSize = res.getDimension(R.dimen.text_size_keyboard)

        aboutPaint = Paint(textPaint)
        aboutPaint.textSize = res.getDimension(R.dimen.text_size_about)

        val bgBitmap = BitmapFactory.decodeResource(res, R.drawable.background)
        backgroundPaint = Paint()
        // REPEAT in both directions tiles the bitmap, so any shape filled with this paint shows
        // the texture however large it is.
        backgroundPaint.shader = BitmapShader(bgBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)

        shapePaint = Paint()
        shapePaint.color = res.getColor(R.color.colorText)
        shapePaint.isAntiAlias = true
        shapePaint.style = Paint.Style.STROKE
        shapePaint.strokeWidth = res.getDimension(R.dimen.stroke_big)

        shadowPaint = Paint()
        shadowPaint.style = Paint.Style.FILL
        val shadow = res.getDimension(R.dimen.shadow)
        // The shadow is shifted down and right by 0.9 of its blur radius, e.g. a 10 px blur gives
        // a 9 px offset.
        val off = shadow * 0.9f
        shadowPaint.setShadowLayer(shadow, off, off, Color.DKGRAY)

        backspaceImg = BitmapFactory.decodeResource(res, R.drawable.backspace_img)
        inputImg = BitmapFactory.decodeResource(res, R.drawable.input_img)
        settingImg = BitmapFactory.decodeResource(res, R.drawable.setting_img)
        checkImg = BitmapFactory.decodeResource(res, R.drawable.check_img)
        resultsImg = BitmapFactory.decodeResource(res, R.drawable.results_img)
    }
}
