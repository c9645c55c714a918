/*
 * Builds a StateListDrawable out of GradientDrawable shapes through a fluent builder: newShape
 * returns a fresh ShapeSelector, setters record colors and radii into its fields, and build turns
 * them into drawables. Per-state colors live in pairs of value and flag fields. build adds a state
 * entry only when that state's solid or stroke flag is true, and then always appends a default
 * entry. Each build call creates new drawables from the current field values.
 */
package com.tools.app.view.shape

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorInt
import androidx.annotation.Dimension

object Selector {

    fun newShape(): ShapeSelector {
        return ShapeSelector()
    }

    class ShapeSelector {
        /**
         * Starts at 0, which GradientDrawable treats as RECTANGLE.
         */
        private var shape = 0
        private var defaultSolid = 0
        private var disabledSolid = 0
        private var pressedSolid = 0
        private var selectedSolid = 0
        private var focusedSolid = 0
        private var checkedSolid = 0
        private var defaultStroke = 0
        private var disabledStroke = 0
        private var pressedStroke = 0
        private var selectedStroke = 0
        private var focusedStroke = 0
        private var checkedStroke = 0
        private var cornerRadius = 0
        private var strokeWidth = 0
        private var topLeftRadius = 0
        private var topRightRadius = 0
        private var bottomLeftRadius = 0
        private var bottomRightRadius = 0

        /**
         * These flags mark state colors that were given explicitly; build checks them to decide
         * which states get an entry, and setSolidColor leaves a flagged solid alone.
         */
        private var disabledSolidSet = false
        private var pressedSolidSet = false
        private var selectedSolidSet = false
        private var focusedSolidSet = false
        private var checkedSolidSet = false
        private var disabledStrokeSet = false
        private var pressedStrokeSet = false
        private var selectedStrokeSet = false
        private var focusedStrokeSet = false
        private var checkedStrokeSet = false

        private fun createDrawable(
            shape: Int, cornerRadius: Int, cornerRadii: FloatArray, color: Int, strokeWidth: Int,
            strokeColor: Int
        ): GradientDrawable {
            val gd = GradientDrawable()
            gd.shape = shape
            gd.setStroke(strokeWidth, strokeColor)
            // A positive uniform radius wins over the per-corner radii
            if (cornerRadius > 0) {
                gd.cornerRadius = cornerRadius.toFloat()
            } else {
                gd.cornerRadii = cornerRadii
            }
            gd.setColor(color)
            return gd
        }

        /**
         * StateListDrawable uses the first entry whose state set matches, so order matters: a view
         * that is both disabled and pressed shows the disabled drawable, and the empty-set default
         * must come last or it would match every state.
         */
        fun build(): StateListDrawable {
            val drawable = StateListDrawable()
            val topLeftRadius = topLeftRadius.toFloat()
            val topRightRadius = topRightRadius.toFloat()
            val bottomRightRadius = bottomRightRadius.toFloat()
            val bottomLeftRadius = bottomLeftRadius.toFloat()
            // cornerRadii takes an x and a y radius per corner in the order top-left, top-right,
            // bottom-right, bottom-left, hence each value twice; topLeft 8 with the rest 0 gives
            // [8,8,0,0,0,0,0,0].
            val cornerRadii = floatArrayOf(
                topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius,
                bottomRightRadius, bottomLeftRadius, bottomLeftRadius
            )
            if (disabledSolidSet || disabledStrokeSet) {
                val gd = createDrawable(
                    shape, cornerRadius, cornerRadii, disabledSolid, strokeWidth, disabledStroke
                )
                // A negated attribute matches when the view is not enabled.
                drawable.addState(
                    intArrayOf(-android.R.attr.state_enabled), gd
                )
            }
            if (pressedSolidSet || pressedStrokeSet) {
                val gd = createDrawable(
                    shape, cornerRadius, cornerRadii, pressedSolid, strokeWidth, pressedStroke
                )
                drawable.addState(
                    intArrayOf(android.R.attr.state_pressed), gd
                )
            }
            if (selectedSolidSet || selectedStrokeSet) {
                val gd = createDrawable(
                    shape, cornerRadius, cornerRadii, selectedSolid, strokeWidth, selectedStroke
                )
                drawable.addState(intArrayOf(android.R.attr.state_selected), gd)
            }
            if (focusedSolidSet || focusedStrokeSet) {
                val gd = createDrawable(
                    shape, cornerRadius, cornerRadii, focusedSolid, strokeWidth, focusedStroke
                )
                drawable.addState(intArrayOf(android.R.attr.state_focused), gd)
            }
            if (checkedSolidSet || checkedStrokeSet) {
                val gd = createDrawable(
                    shape, cornerRadius, cornerRadii, checkedSolid, strokeWidth, checkedStroke
                )
                drawable.addState(intArrayOf(android.R.attr.state_checked), gd)
            }
            // Added even if nothing was set, so build always returns a drawable; with no setters
            // called it has color 0 and stroke width 0.
            val gd = createDrawable(
                shape, cornerRadius, cornerRadii, defaultSolid, strokeWidth, defaultStroke
            )
            drawable.addState(intArrayOf(), gd)
            return drawable
        }

        /**
         * A value above 0 overrides all four per-corner radii in build; 0 or less falls back to
         * them.
         */
        fun setCornerRadius(@Dimension radius: Int): ShapeSelector {
            cornerRadius = radius
            return this
        }

        /**
         * The color is also copied into the disabled, pressed, selected and focused solids that
         * are not flagged, so a state given only a stroke still fills with this color; for
         * example, after a pressed stroke is set, pressedSolid keeps following the latest solid
         * color set here.
         */
        fun setSolidColor(@ColorInt color: Int): ShapeSelector {
            defaultSolid = color
            if (!disabledSolidSet) {
                disabledSolid = color
            }
            if (!pressedSolidSet) {
                pressedSolid = color
            }
            if (!selectedSolidSet) {
                selectedSolid = color
            }
            if (!focusedSolidSet) {
                focusedSolid = color
            }
            return this
        }

        @Retention(AnnotationRetention.RUNTIME)
        private annotation class Shape
    }
}
