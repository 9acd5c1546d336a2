package com.quadenix.stuner.ecu

import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.Bits
import com.quadenix.stuner.ini.Cadena
import com.quadenix.stuner.ini.ContextoExpresion
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Expresion

/**
 * Lo que las fórmulas del INI ven de una ECU: las constantes y variables PC de [memoria], los
 * canales en vivo que da [vivos] y los símbolos `#set` del INI. Guarda lo ya leído hasta
 * [invalidar], que se llama tras cada escritura.
 */
class ContextoEcu(
    val def: DefinicionIni,
    val memoria: MemoriaEcu,
    private val vivos: () -> DatosVivos? = { null },
) : ContextoExpresion {

    private val leidos = HashMap<String, Any?>()

    /** Olvida lo leído: la memoria o los datos en vivo cambiaron. */
    fun invalidar() {
        synchronized(leidos) { leidos.clear() }
    }

    /** ¿Se cumple la condición? Sin condición, sí. */
    fun cumple(cond: Expresion?): Boolean = cond == null || Ejes.esVerdad(cond.evaluar(this, null))

    override fun valor(nombre: String): Any? {
        synchronized(leidos) { if (leidos.containsKey(nombre)) return leidos[nombre] }
        val c = def.constante(nombre)
        val v: Any? = when {
            c is Cadena -> memoria.texto(c)
            c is Bits -> memoria.indiceBits(c).toDouble()
            c != null -> memoria.valor(c, 0, this)
            else -> vivos()?.valores?.get(nombre) ?: if (nombre in def.simbolos) 1.0 else null
        }
        // Los canales en vivo cambian a cada lectura: solo se guarda lo que sale de la memoria.
        if (c != null) synchronized(leidos) { leidos[nombre] = v }
        return v
    }

    override fun elemento(nombre: String, fila: Int): Any? {
        val c = def.constante(nombre) as? Arreglo ?: return null
        if (fila !in 0 until c.cantidad) return null
        return memoria.valor(c, fila, this)
    }
}
