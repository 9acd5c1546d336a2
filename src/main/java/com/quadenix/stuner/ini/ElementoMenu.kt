package com.quadenix.stuner.ini

/** Un elemento de menú extraído del INI. */
data class ElementoMenu(
    /** Destino del elemento. */
    val destino: String,
    /** Etiqueta visible del elemento. */
    val etiqueta: String,
    /** Expresión ([Expresion]) que indica si el elemento está habilitado, o null. */
    val habilitado: Expresion?,
    /** Condición de visibilidad (Expresion), o null. */
    val visible: Expresion?,
    /** Grupo al que pertenece, o null. */
    val grupo: String?,
    /** Línea del INI donde está el elemento. */
    val linea: Int
)
