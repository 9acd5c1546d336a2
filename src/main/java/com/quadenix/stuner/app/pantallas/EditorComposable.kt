/*
 * Packs a call to one of two composables into a (Composer, Int) lambda. With id 0 it shows
 * EditorOpciones over a list of strings, and with id 1 it shows DiferenciasConLaEcu over a
 * LectorIni. The two constructors fill the same fields but take entero and marcas in different
 * positions, and invoke reads them with swapped roles per id. The changed value passed to invoke
 * is not used, and the stored flags are sent instead.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ini.LectorIni

import java.util.ArrayList

class EditorComposable : (Composer, Int) -> Unit {
    private val id: Int
    private val app: EstadoApp
    private val titulo: String
    private val datos: Any
    // Con id 0 es la opción elegida; con id 1, los changed flags.
    private val entero: Int
    private val texto: String
    private val activo: Boolean
    private val alElegir: (Any?) -> Unit
    // Con id 0 son los changed flags; con id 1, la máscara de valores por defecto.
    private val marcas: Int

    constructor(
        app: EstadoApp, titulo: String, datos: ArrayList<*>, entero: Int, texto: String, activo: Boolean,
        alElegir: (Any?) -> Unit, marcas: Int,
    ) {
        this.id = 0
        this.app = app
        this.titulo = titulo
        this.datos = datos
        this.entero = entero
        this.texto = texto
        this.activo = activo
        this.alElegir = alElegir
        this.marcas = marcas
    }
    constructor(
        app: EstadoApp, titulo: String, datos: LectorIni, texto: String, activo: Boolean,
        alElegir: (Any?) -> Unit, entero: Int, marcas: Int,
    ) {
        this.id = 1
        this.app = app
        this.titulo = titulo
        this.datos = datos
        this.texto = texto
        this.activo = activo
        this.alElegir = alElegir
        this.entero = entero
        this.marcas = marcas
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        when (id) {
            0 -> {
                val datos = datos as ArrayList<String>
                // The stored flags get their lowest bit set and go through Compose's
                // updateChangedFlags before being passed as this call's changed value.
                EditorOpciones(
                    app, titulo, datos, entero,
                    texto, activo, alElegir,
                    composer,
                    updateChangedFlags(marcas or 0b1),
                )
            }
            else -> {
                val datos = datos as LectorIni
                // Passes marcas unchanged as the last argument, after the flags built from entero.
                DiferenciasConLaEcu(
                    app, titulo, datos,
                    texto, activo, alElegir,
                    composer,
                    updateChangedFlags(entero or 0b1),
                    marcas,
                )
            }
        }
    }
}
