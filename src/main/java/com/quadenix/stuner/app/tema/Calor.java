/*
 * Turns a fraction into a packed Compose color. It clamps the fraction to 0..1, finds the first
 * stop in paradas at or above it, and blends each RGB channel linearly with the previous stop,
 * always at full alpha.
 */
package com.quadenix.stuner.app.tema;

import android.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.colorspace.ColorSpaces;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

/**
 * Gradiente de color frío→cálido según una fracción entre 0 y 1, interpolado
 * entre paradas.
 */
public final class Calor {
    private Calor() {
    }

    // Pair posición → color (empaquetado como el valor de Color).
    public static final List<Pair<Float, Long>> paradas = CollectionsKt.listOf(new Pair[]{
            new Pair<>(Float.valueOf(0.0f), ColorKt.Color(24, 36, 110, 255)),
            new Pair<>(Float.valueOf(0.25f), ColorKt.Color(24, 98, 235, 255)),
            new Pair<>(Float.valueOf(0.5f), ColorKt.Color(18, 182, 168, 255)),
            new Pair<>(Float.valueOf(0.75f), ColorKt.Color(255, 184, 38, 255)),
            new Pair<>(Float.valueOf(1.0f), ColorKt.Color(255, 61, 50, 255))
    });

    // Interpola el color entre las dos paradas que rodean la fracción.
    public static final long color(float fraccion) {
        // Clamping keeps t within the stop positions, so 1.4 behaves as 1.0 and any negative value
        // as 0.
        float t = RangesKt.coerceIn(fraccion, 0.0f, 1.0f);
        int i = 1;
        while (true) {
            if (i >= paradas.size()) {
                return paradas.get(paradas.size() - 1).getSecond();
            }
            float u2 = paradas.get(i).getFirst();
            long c2 = paradas.get(i).getSecond();
            // The first stop at or above t ends the search. For example, t = 0.6 passes 0.25 and
            // 0.5 and stops at 0.75.
            if (t <= u2) {
                float u1 = paradas.get(i - 1).getFirst();
                long c1 = paradas.get(i - 1).getSecond();
                // f is t's share of the gap between the two stops. For t = 0.6 between 0.5 and
                // 0.75, f = 0.1 / 0.25 = 0.4, giving 40% of the way to the upper color.
                float f = (t - u1) / (u2 - u1);
                return ColorKt.Color(
                        Color.red(c1) + ((Color.red(c2) - Color.red(c1)) * f),
                        Color.green(c1) + ((Color.green(c2) - Color.green(c1)) * f),
                        Color.blue(c1) + ((Color.blue(c2) - Color.blue(c1)) * f), 1.0f,
                        ColorSpaces.INSTANCE.getSrgb());
            }
            i++;
        }
    }
}
