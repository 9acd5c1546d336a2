/*
 * Models the elements of a dialog or panel as a sealed hierarchy, so a `when` over ElementoDialogo
 * can cover every variant without an else branch. Each variant records its INI source line in
 * linea, and the nullable Expresion fields hold optional enabled or visible conditions.
 */
package com.quadenix.stuner.ini

/** Un elemento dentro de un `dialog`/`panel`. */
sealed class ElementoDialogo {

    /** Control editable enlazado a una constante. */
    data class Campo(
        val etiqueta: String,
        val constante: String?,
        val indice: Int?,
        val habilitado: Expresion?,
        val visible: Expresion?,
        val soloLectura: Boolean,
        val linea: Int
    ) : ElementoDialogo()

    data class Deslizador(val etiqueta: String, val constante: String, val orientacion: String?, val habilitado: Expresion?, val linea: Int) : ElementoDialogo()
    data class Luz(val linea: Int, val condicion: Expresion, val apagado: String, val encendido: String) : ElementoDialogo()
    data class Grafica(val nombre: String, val titulo: String, val lineas: List<Expresion>, val linea: Int) : ElementoDialogo()
    data class Selector(val etiqueta: String, val habilitado: Expresion?, val opciones: List<OpcionSelector>, val linea: Int) : ElementoDialogo()
    data class Boton(val etiqueta: String, val comando: String, val habilitado: Expresion?, val opciones: ArrayList<String>, val linea: Int) : ElementoDialogo()
    data class Panel(val nombre: String, val posicion: String?, val habilitado: Expresion?, val visible: Expresion?, val linea: Int) : ElementoDialogo()
    data class MedidorVivo(val medidor: String, val linea: Int) : ElementoDialogo()
    /**
     * Catch-all variant that keeps the element type and its tokens as a mutable list, so a type
     * with no dedicated class still carries its data and source line.
     */
    data class Otro(val tipo: String, val tokens: ArrayList<String>, val linea: Int) : ElementoDialogo()
}
