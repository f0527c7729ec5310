package com.garnofen.ft710android.UI

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Panel surface — panel fill with a vertical hairline-to-dark gradient overlay and a stroke border. */
@Composable
fun Panel(
    hPad  : Dp       = 10.dp,
    vPad  : Dp       = 9.dp,
    gap   : Dp       = 4.dp,
    modifier: Modifier = Modifier,
    tag   : String?  = null,
    content: @Composable ColumnScope.() -> Unit,
) = Column(
    modifier = modifier
        .then(if (tag != null) Modifier.testTag(tag) else Modifier)
        .fillMaxWidth()
        .clip(MrrcSurfaces.cardRadius)
        .background(MrrcSurfaces.panel)
        .background(
            Brush.verticalGradient(
                listOf(MrrcSurfaces.hairline, Color.Transparent, Color(0x0A000000))
            ),
            MrrcSurfaces.cardRadius,
        )
        .border(1.dp, MrrcSurfaces.stroke, MrrcSurfaces.cardRadius)
        .padding(horizontal = hPad, vertical = vPad),
    verticalArrangement = Arrangement.spacedBy(gap),
    horizontalAlignment = Alignment.Start,
) { content() }

/**
 * Glass-bezel display inset. [alignment] positions the content inside the bezel
 * (center-start by default).
 */
@Composable
fun DisplayBezel(
    modifier    : Modifier = Modifier,
    alignment   : Alignment= Alignment.CenterStart,
    content     : @Composable BoxScope.() -> Unit,
) = Box(
    modifier = modifier
        .clip(MrrcSurfaces.bezelRadius)
        .background(MrrcSurfaces.inset)
        .background(
            Brush.verticalGradient(listOf(Color.White.copy(0.045f), Color.Transparent)),
            MrrcSurfaces.bezelRadius,
        )
        .border(1.dp, MrrcSurfaces.stroke, MrrcSurfaces.bezelRadius),
    contentAlignment = alignment,
) { content() }
