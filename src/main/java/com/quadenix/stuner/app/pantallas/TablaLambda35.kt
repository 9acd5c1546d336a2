/*
 * Composable wrapper that renders one Dato3 item with the label, value, unit, color, modifier and
 * flag captured when it is built.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal class TablaLambda35(
    private val label: String,
    private val value: String,
    private val unit: String,
    private val color: Color,
    private val modifier: Modifier,
    private val flag: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit {
        Dato3(label, value, unit, color, modifier, flag)
    }
}
