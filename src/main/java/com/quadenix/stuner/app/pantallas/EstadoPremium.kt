package com.quadenix.stuner.app.pantallas

/**
 * Estado de la capa ST Premium tal como lo ve la interfaz.
 */
data class EstadoPremium(
    val tipo: TipoPremium,
    val titulo: String,
    val detalle: String
) {
    val bloqueado: Boolean
        get() = tipo == TipoPremium.BLOQUEADO

    companion object {
        /**
         * Default state: it is BLOQUEADO, so bloqueado is true.
         */
        @JvmField
        val SIN_PREMIUM = EstadoPremium(
            TipoPremium.BLOQUEADO,
            "Sin ST Premium",
            "Tu ECU queda en Monitoreo: ves todo en vivo y puedes calibrar sensores y probar salidas, pero no cambiar tablas ni ajustes."
        )
    }
}
