/*
 * Describes how one warning level sounds and vibrates, and renders its tone sequence to raw audio.
 * The tones play back to back: getDuracionMs sums their lengths, and muestras synthesises them
 * into one 16-bit buffer at 44100 Hz. The signal is scaled by volumen, and harmonics are added
 * when aspero is set.
 */
package com.quadenix.stuner.avisos;

import java.util.Iterator;
import java.util.List;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class SonidoNivel {

    public final NivelAviso nivel;

    public final List<Tono> tonos;
    public final double volumen;
    public final boolean aspero;

    public final List<Long> vibracion;
    public final int fuerza;
    public final boolean alarma;

    public SonidoNivel(NivelAviso nivel, List<Tono> tonos, double volumen, boolean aspero, List<Long> vibracion, int fuerza, boolean alarma) {
        this.nivel = nivel;
        this.tonos = tonos;
        this.volumen = volumen;
        this.aspero = aspero;
        this.vibracion = vibracion;
        this.fuerza = fuerza;
        this.alarma = alarma;
    }

    public final int getDuracionMs() {
        Iterator iterator = this.tonos.iterator();
        int total = 0;
        while (iterator.hasNext()) {
            total = ((Tono) iterator.next()).ms + total;
        }
        return total;
    }

    // 16-bit PCM samples at 44100 Hz, with short fade-in and fade-out (or decay) per tone
    public final short[] muestras() {
        List<Tono> list = this.tonos;
        Iterator iterator = list.iterator();
        int total = 0;
        while (iterator.hasNext()) {
            // Sizes the buffer with the same per-tone integer rounding used below, so the write
            // offsets never pass its end; a 10 ms tone gives 441 samples.
            total += (((Tono) iterator.next()).ms * 44100) / 1000;
        }
        short[] muestras = new short[total];
        int inicio = 0;
        for (Tono tono : list) {
            int cantidad = (tono.ms * 44100) / 1000;
            // The fade is at most 176 samples, about 4 ms, and at most half the tone, so fade-in
            // and fade-out never overlap; it is held at 1 to avoid dividing by zero on very short
            // tones.
            int rampa = Math.min(176, cantidad / 2);
            if (rampa < 1) {
                rampa = 1;
            }
            for (int n = 0; n < cantidad; n++) {
                int hz = tono.hz;
                // A zero or negative hz writes silence, which gives a pause.
                if (hz <= 0) {
                    muestras[inicio + n] = 0;
                } else {
                    double fase = (hz * 6.283185307179586d * n) / 44100.0d;
                    double onda = this.aspero ? ((Math.sin(3.0d * fase) * 0.35d) + Math.sin(fase)) + (Math.sin(5.0d * fase) * 0.15d) : Math.sin(fase);
                    double entrada = Math.min(1.0d, (double) n / rampa);
                    double salida = tono.decae ? Math.exp((n * (-4.0d)) / cantidad) : Math.min(1.0d, (double) ((cantidad - 1) - n) / rampa);
                    muestras[inicio + n] = (short) MathKt.roundToInt(RangesKt.coerceIn(((onda * entrada) * salida) * this.volumen * 32767.0d * 0.9d, -32767.0d, 32767.0d));
                }
            }
            inicio += cantidad;
        }
        return muestras;
    }
}
