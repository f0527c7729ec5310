/*
 * Fixed colors and shapes for the app's dark look, grouped in two objects so composables name them
 * by role rather than by literal; monoFont is the shared font for the frequency and S-meter text.
 */
package com.garnofen.ft710android.UI

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

object MrrcColors {
    val bg = Color(0xFF0F172A)
    val bgSecondary = Color(0xFF1E293B)
    val accent = Color(0xFFF59E0B)
    val accentDim = Color(0xFF78350F)
    val danger = Color(0xFFEF4444)
    val textPrimary = Color(0xFFE5E7EB)
    val textMuted = Color(0xFF94A3B8)
    val border = Color(0xFF334155)
}

object MrrcSurfaces {
    val panel = Color(0xFF162033)
    val inset = Color(0xFF0B1220)
    val key = Color(0xFF1E293B)
    /**
     * The alpha byte is 0x14, so this is a faint translucent white rather than an opaque color.
     */
    val hairline = Color(0x14FFFFFF)
    val stroke = Color(0xFF334155)
    /**
     * RoundedCornerShape given an Int takes a percent of the shape's size, not dp.
     */
    val cardRadius = RoundedCornerShape(12)
    val bezelRadius = RoundedCornerShape(10)
}

val monoFont = FontFamily.Monospace
