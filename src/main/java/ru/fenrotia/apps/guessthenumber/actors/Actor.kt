/*
 * Contract for screen elements that draw themselves and report whether a touch point hits them.
 */
package ru.fenrotia.apps.guessthenumber.actors

import android.graphics.Canvas

interface Actor {
    fun draw(canvas: Canvas)
    fun inRect(px: Float, py: Float): Boolean
}
