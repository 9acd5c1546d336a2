/*
 * Holds every argument of one EditorNumero call so Compose can run that call again as a restart
 * lambda taking a Composer and a changed mask. invoke ignores the mask it receives and rebuilds
 * the call from the stored fields.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

import com.quadenix.stuner.app.EstadoApp

import kotlinx.coroutines.flow.SharingConfig

/**
 * Restart lambda for EditorNumero. The changed argument of invoke is not used, because the stored
 * changed field is passed instead.
 */
class EditorNumeroRecomponer(
    private val app: EstadoApp,
    private val titulo: String,
    private val valor: Double,
    private val unidad: String,
    private val minimo: Double,
    private val maximo: Double,
    private val paso: Double,
    private val indice: Int,
    private val desde: String,
    private val editable: Boolean,
    private val nota: String,
    private val rapido: SharingConfig,
    private val persistente: Boolean,
    private val aplicar: ((Double) -> Unit)?,
    private val quemar: ((Double) -> Unit)?,
    private val changed: Int,
    private val changed1: Int,
    private val default: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Bit 0 is forced into the stored first mask, and both masks pass through
        // updateChangedFlags. The default mask is passed unchanged.
        EditorNumero(app, titulo, valor, unidad, minimo, maximo, paso, indice, desde, editable, nota, rapido,
            persistente, aplicar, quemar, composer, updateChangedFlags(this@EditorNumeroRecomponer.changed or 0b1),
            updateChangedFlags(changed1), default)
    }
}
