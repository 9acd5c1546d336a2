package com.quadenix.stuner.avisos

import com.quadenix.stuner.ecu.Ejes

/**
 * El timbre de los avisos: [sonido] y [vibracion] son los dos controles del usuario;
 * lo demás es lo que el vigía de avisos recuerda entre pasadas.
 */
class Timbre(
    var sonido: Boolean = true,
    var vibracion: Boolean = true,
) {
    var callar = false
    var peligroActivo = false

    var peligroMs: Long? = null

    val conocidos = HashSet<Long>()

    val pasados = HashSet<Long>()

    var ultimoMs: Long? = null

    companion object {
        // Longest of the danger sound and the danger vibration pattern
        @JvmField
        val DURA_PELIGRO_MS: Long
        init {
            val duracionMaxima: Long
            val peligroNivel = Ejes.de(NivelAviso.PELIGRO)
            val duracionMs = peligroNivel.getDuracionMs().toLong()
            val iterator = peligroNivel.vibracion.iterator()
            var vibracionMs = 0L
            while (iterator.hasNext()) {
                vibracionMs += iterator.next()
            }
            duracionMaxima = Math.max(duracionMs, vibracionMs)
            DURA_PELIGRO_MS = duracionMaxima
        }
    }

    /**
     * Returns null when neither sound nor vibration would be produced, so callers must check for
     * null.
     */
    fun para(nivelAviso: NivelAviso): Timbrazo? {
        val sonidoNivel = Ejes.de(nivelAviso)
        val sonidoActivo = this.sonido
        var conVibracion = false
        // Sound only counts when some tone is audible
        var conSonido = false
        if (sonidoActivo && !sonidoNivel.tonos.isEmpty()) {
            for (tono in sonidoNivel.tonos) {
                if (tono.hz > 0) {
                    conSonido = true
                    break
                }
            }
        }
        // Vibration needs the setting on and a non-empty pattern. Pattern values are not checked.
        if (this.vibracion && !sonidoNivel.vibracion.isEmpty()) {
            conVibracion = true
        }
        if (conSonido || conVibracion) {
            return Timbrazo(nivelAviso, conSonido, conVibracion)
        }
        return null
    }
}
