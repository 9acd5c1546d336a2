package com.quadenix.stuner.cuenta

import com.quadenix.stuner.datos.Json

/**
 * Regalo de días premium para una cuenta: cuántos días, hasta cuándo y,
 * si la hay, la serie a la que va ligado.
 */
data class RegaloPremium(
    /** Días regalados. */
    val dias: Int,

    /** Fin del regalo en milisegundos; en el JSON va como fecha ISO. */
    val finMs: Long,

    /** Serie del equipo; puede faltar. */
    val serie: String?,
) {
    /** El pedido en JSON para la [cuenta] dada. */
    fun aJson(cuenta: String): String = Json.Objeto(
        arrayOf<Pair<String, Any?>>(
            "cuenta" to cuenta,
            "dias" to dias,
            "" to FechaIso.deMs(finMs),
            "serie" to serie,
        ).associate { (clave, valor) -> clave to Json.de(valor) }
    ).escribir()

    companion object {
        val PEDIDO = Regex("")
    }
}
