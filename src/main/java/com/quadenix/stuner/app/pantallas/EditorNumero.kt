package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonPanel
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.ecu.Ejes

/**
 * Hoja para cambiar un número entre [minimo] y [maximo] de a [paso]; cada cambio va a
 * [alCambiar] y LISTO cierra la hoja. Con [soloLectura] solo se muestra.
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
    ayuda: String?,
    soloLectura: Boolean,
    alCambiar: (Double) -> Unit,
) {
    var actual by remember(valor) { mutableDoubleStateOf(valor) }
    fun cambiar(nuevo: Double) {
        actual = nuevo.coerceIn(minimo, maximo)
        alCambiar(actual)
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(titulo, style = disp(22.sp))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            BotonPanel("−", Modifier.weight(1f), habilitado = !soloLectura && actual > minimo) { cambiar(actual - paso) }
            Text("${Ejes.formatear(actual, decimales)} $unidad", style = num(28.sp))
            BotonPanel("+", Modifier.weight(1f), habilitado = !soloLectura && actual < maximo) { cambiar(actual + paso) }
        }
        if (ayuda != null) Text(ayuda, style = cuerpo(12.sp, color = LocalColores.current.tenue))
        BotonInclinado("LISTO", Marca.azul, Modifier.fillMaxWidth(), altura = 46.dp, onClick = { app.hoja = null })
    }
}
