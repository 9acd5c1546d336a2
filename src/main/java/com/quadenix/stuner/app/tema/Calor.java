package com.quadenix.stuner.app.tema;

import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.colorspace.ColorSpaces;

import java.util.List;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.text.CharsKt;

/**
 * Gradiente de color frío→cálido según una fracción entre 0 y 1, interpolado
 * entre paradas.
 */
public final class Calor {
    private Calor() {
    }

    // Pair posición → color.
    public static final List<Pair<Float, Color>> paradas = ResultKt.listOf(new Pair[]{
            new Pair<>(Float.valueOf(0.0f), new Color(ColorKt.Color(24, 36, 110, 255))),
            new Pair<>(Float.valueOf(0.25f), new Color(ColorKt.Color(24, 98, 235, 255))),
            new Pair<>(Float.valueOf(0.5f), new Color(ColorKt.Color(18, 182, 168, 255))),
            new Pair<>(Float.valueOf(0.75f), new Color(ColorKt.Color(255, 184, 38, 255))),
            new Pair<>(Float.valueOf(1.0f), new Color(ColorKt.Color(255, 61, 50, 255)))
    });

    // Interpola el color entre las dos paradas que rodean la fracción.
    public static final long color_vNxB06k(float fraccion) {
        // Fractions outside 0..1 get the end colors.
        float t = CharsKt.coerceIn(fraccion, 0.0f, 1.0f);
        // Starting at 1 keeps i - 1 valid. Stops must be in ascending position with no repeats, or
        // u2 - u1 is zero.
        int i = 1;
        while (true) {
            if (i >= paradas.size()) {
                return paradas.get(paradas.size() - 1).second.value;
            }
            float u2 = paradas.get(i).first.floatValue();
            long c2 = paradas.get(i).second.value;
            if (t <= u2) {
                float u1 = paradas.get(i - 1).first.floatValue();
                long c1 = paradas.get(i - 1).second.value;
                // For example, 0.6 between 0.5 and 0.75 gives f = 0.4.
                float f = (t - u1) / (u2 - u1);
                // Channels are blended linearly in sRGB, and alpha is always 1.
                return ColorKt.Color(
                        Color.getRed_impl(c1) + ((Color.getRed_impl(c2) - Color.getRed_impl(c1)) * f),
                        Color.getGreen_impl(c1) + ((Color.getGreen_impl(c2) - Color.getGreen_impl(c1)) * f),
                        Color.getBlue_impl(c1) + ((Color.getBlue_impl(c2) - Color.getBlue_impl(c1)) * f), 1.0f,
                        ColorSpaces.Srgb);
            }
            i++;
        }
    }
}
