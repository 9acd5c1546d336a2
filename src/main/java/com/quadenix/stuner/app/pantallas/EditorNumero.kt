/*
 * Provides a numeric entry sheet and the step helper behind its − and + buttons. EditorNumero
 * keeps the typed text in state, reparses it on every recomposition and checks it against the
 * inclusive range. Both the hint colour and the Aplicar button follow that check. The buttons get
 * MoverNumero actions built from the current parse, the shared text state and a direction flag.
 * editorNumeroMover rewrites that text with a stepped value that is clamped and formatted.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonPanel
import com.quadenix.stuner.app.tema.CampoTexto
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.ecu.Ejes

/**
 * Hoja para fijar un número: se escribe o se mueve de a [paso] con − y +, siempre entre [minimo] y
 * [maximo], con [decimales] fijos. «Aplicar» pasa el valor a [alCambiar] y cierra la hoja. Con
 * [equivalencia] se ve al lado lo que el número vale en otra unidad; con [soloLectura] no se cambia.
 */
@Composable
fun EditorNumero(
    app: EstadoApp,
    titulo: String,
    valor: Double,
    unidad: String,
    minimo: Double,
    maximo: Double,
    paso: Double,
    decimales: Int,
    ayuda: String? = null,
    soloLectura: Boolean = false,
    equivalencia: ((Double) -> String)? = null,
    alCambiar: (Double) -> Unit,
) {
    val c = LocalColores.current
    // Keyed on valor: typed text survives recomposition, and it resets to the formatted value only
    // when a different valor arrives.
    val estado = remember(valor) { mutableStateOf(Ejes.formatear(valor, decimales)) }
    var texto by estado
    // A comma is accepted as the decimal point, so " 12,5 " parses to 12.5; any unparsable text
    // gives null.
    val numero = texto.trim().replace(',', '.').toDoubleOrNull()
    // Both ends are inclusive, and a null parse is never valid.
    val valido = numero != null && numero >= minimo && numero <= maximo
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(titulo, style = it(20.sp))
        if (ayuda != null) Text(ayuda, style = cuerpo(13.sp, color = c.textoSuave))
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            BotonPanel("−", Modifier.width(60.dp), habilitado = !soloLectura,
                onClick = MoverNumero(numero, minimo, maximo, paso, valor, decimales, estado, 0))
            // In read-only mode the change callback drops the input, so the field keeps the
            // formatted value.
            CampoTexto(unidad, texto, { if (!soloLectura) texto = it }, Modifier.weight(1f), numerico = true)
            BotonPanel("+", Modifier.width(60.dp), habilitado = !soloLectura,
                onClick = MoverNumero(numero, minimo, maximo, paso, valor, decimales, estado, 1))
        }
        // The range line turns red for invalid text, except in read-only mode. The equivalence is
        // added only while the text parses.
        Text(
            "De ${Ejes.formatear(minimo, decimales)} a ${Ejes.formatear(maximo, decimales)} $unidad" +
                (if (numero != null && equivalencia != null) " · ${equivalencia(numero)}" else ""),
            style = cuerpo(12.5.sp, color = if (valido || soloLectura) c.tenue else Marca.rojo),
        )
        if (!soloLectura) {
            // Aplicar is disabled while the text is invalid. On tap, alCambiar runs first and then
            // the sheet is cleared.
            BotonInclinado("Aplicar", Marca.azul, Modifier.fillMaxWidth(), habilitado = valido) {
                alCambiar(numero ?: valor)
                app.hoja = null
            }
        }
    }
}

/** Mueve [texto] un [paso] hacia [dir]; sin número escrito ([actual] null) parte de [valor]. */
fun editorNumeroMover(actual: Double?, minimo: Double, maximo: Double, paso: Double, valor: Double, decimales: Int, texto: MutableState<String>, dir: Int) {
    // The step starts from the typed number, or from valor when none parses. For example, 10 + 1 ×
    // 0.5 with maximo 10.2 clamps to 10.2. coerceIn requires minimo ≤ maximo.
    texto.value = Ejes.formatear(((actual ?: valor) + dir * paso).coerceIn(minimo, maximo), decimales)
}
