package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Textos
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.DefinicionIni

/**
 * Hoja de edición de un punto de la curva: muestra su valor con la ayuda
 * del arreglo y envía el valor nuevo a la celda correspondiente.
 */

@Composable
fun EditorPunto(
    app: EstadoApp,
    indice: Int,
    valores: DoubleArray,
    titulo: String,
    minimo: Double,
    maximo: Double,
    paso: Double,
    decimales: Int,
    ini: DefinicionIni,
    arreglo: Arreglo,
    presion: VistaPresion
) {
    // Points are shown numbered from 1 while indice starts at 0.
    val nombrePunto = "Punto ${indice + 1}"
    val valor = valores[indice]
    // Without a help entry for this array name, ayuda stays null.
    val ayuda = ini.ayudas[arreglo.nombre]?.let { Textos.ayuda(it) }
    val equivalencia = presion.equivalencia
    // The value edited is in display units; the callback converts it with presion.aEcu before
    // storing it in the cell.
    EditorNumero(
        app,
        nombrePunto,
        valor,
        titulo,
        minimo,
        maximo,
        paso,
        decimales,
        ayuda,
        false,
        equivalencia,
        { nuevo: Double -> app.cambiar(arreglo.nombre, indice, presion.aEcu(nuevo)) }
    )
}
