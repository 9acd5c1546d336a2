package com.quadenix.stuner.ini

/**
 * Una "constant" del INI ya resuelta: página, offset, tamaño y tipo.
 */
sealed class Constante {
    /**
     * Only pages above zero count as in the ECU, so page 0 or a negative page means a PC-side
     * value.
     */
    val enEcu: Boolean
        get() = pagina > 0

    /** Si el dato debe aparecer y persistirse en el `.msq`. */
    open val guardarEnMsq: Boolean
        // Default keeps every constant in the .msq; subclasses override to leave one out.
        get() = true

    abstract val nombre: String

    /** Página de ECU donde vive el dato, o 0 si es una variable del PC. */
    abstract val pagina: Int

    /** Offset dentro de la página. */
    abstract val posicion: Int

    abstract val tamano: Int

    abstract val tipo: TipoDato
}
