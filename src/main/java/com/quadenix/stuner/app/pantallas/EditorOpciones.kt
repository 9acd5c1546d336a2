/*
 * Shows a scrollable sheet of options identified by integer codes and marks the one whose code
 * equals seleccion as current. Tapping any other option reports its code and then closes the sheet
 * by clearing app.hoja. In read-only mode nothing can be tapped.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it

/**
 * Hoja para elegir una opción: cada par es (código, texto). La elegida ([seleccion], un código) va
 * marcada; tocar otra la pasa a [alCambiar] y cierra la hoja. Con [soloLectura] solo se muestra.
 */
@Composable
fun EditorOpciones(
    app: EstadoApp,
    titulo: String,
    opciones: List<Pair<Int, String>>,
    seleccion: Int,
    ayuda: String?,
    soloLectura: Boolean,
    alCambiar: (Int) -> Unit,
) {
    val c = LocalColores.current
    // Height is capped at 560 dp, and long lists scroll inside the sheet; the padding goes inside
    // the scroll.
    Column(
        Modifier.fillMaxWidth().heightIn(max = 560.dp).verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(titulo, style = it(20.sp))
        if (ayuda != null) Text(ayuda, style = cuerpo(13.sp, color = c.textoSuave))
        // Options are matched by code, not by position. Duplicate codes equal to seleccion would
        // all be marked current.
        for ((codigo, texto) in opciones) {
            // The current option, and every option in read-only mode, gets no click handler. A
            // seleccion matching no code, such as -1, leaves every option tappable.
            Fila(
                texto = texto, subtexto = null,
                color = if (codigo == seleccion) Marca.azul else c.linea,
                etiqueta = if (codigo == seleccion) "Actual" else null,
                onClick = if (soloLectura || codigo == seleccion) null else {
                    { alCambiar(codigo); app.hoja = null }
                },
            )
        }
    }
}
