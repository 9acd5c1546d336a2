package com.quadenix.stuner.avisos;

import com.quadenix.stuner.ecu.Ejes;

import java.util.HashSet;
import java.util.Iterator;

public final class Timbre {

    // Longest of the danger sound and the danger vibration pattern
    public static final long DURA_PELIGRO_MS;
    public boolean callar;
    public boolean peligroActivo;

    public Long peligroMs;
    public boolean sonido = true;
    public boolean vibracion = true;

    public final HashSet<String> conocidos = new HashSet<>();

    public final HashSet<String> pasados = new HashSet<>();

    public Long ultimoMs;

    static {
        long duracionMaxima;
        SonidoNivel peligroNivel = Ejes.de(NivelAviso.PELIGRO);
        long duracionMs = peligroNivel.getDuracionMs();
        Iterator<Long> iterator = peligroNivel.vibracion.iterator();
        long vibracionMs = 0;
        while (iterator.hasNext()) {
            vibracionMs += ((Number) iterator.next()).longValue();
        }
        duracionMaxima = Math.max(duracionMs, vibracionMs);
        DURA_PELIGRO_MS = duracionMaxima;
    }

    /**
     * Returns null when neither sound nor vibration would be produced, so callers must check for
     * null.
     */
    public final Timbrazo para(NivelAviso nivelAviso) {
        SonidoNivel sonidoNivel = Ejes.de(nivelAviso);
        boolean sonidoActivo = this.sonido;
        boolean conVibracion = false;
        // Sound only counts when some tone is audible
        boolean conSonido = false;
        if (sonidoActivo && !sonidoNivel.tonos.isEmpty()) {
            for (Tono tono : sonidoNivel.tonos) {
                if (tono.hz > 0) {
                    conSonido = true;
                    break;
                }
            }
        }
        // Vibration needs the setting on and a non-empty pattern. Pattern values are not checked.
        if (this.vibracion && !sonidoNivel.vibracion.isEmpty()) {
            conVibracion = true;
        }
        if (conSonido || conVibracion) {
            return new Timbrazo(nivelAviso, conSonido, conVibracion);
        }
        return null;
    }
}
