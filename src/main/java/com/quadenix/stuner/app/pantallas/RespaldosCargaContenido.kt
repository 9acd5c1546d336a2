/*
 * Draws the load panel for one backup. A toggle chooses between two plans from ini, and the panel
 * lists the differences and file notes above a row of share and load buttons. The chosen plan
 * decides whether CARGAR is enabled and what RespaldosAccionCargar will load. The same checks
 * produce the warning printed under the row.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.ecu.MemoriaEcu
import com.quadenix.stuner.ecu.Msq

@Composable
fun RespaldosCargaContenido(
    ini: PlanesCarga,
    usarOpciones: Boolean,
    app: EstadoApp,
    archivo: String,
    lectura: Msq.Lectura?,
    nombre: String?,
    textoCompartir: String?,
    otraFirma: Boolean,
    ecu: MemoriaEcu,
    extra: String?,
) {
    // Plain local, recomputed on every composition; it becomes true only when the three checks
    // below all pass.
    var habilitado = false
    // remember keeps the first usarOpciones, so later changes to the argument do not reset the
    // toggle.
    val conAjustes = remember { mutableStateOf(usarOpciones) }
    // The toggle picks the plan: listasOpciones when on, defs when off.
    val plan = if (conAjustes.value) ini.listasOpciones else ini.defs
    // Nodo de la columna que contiene todo el contenido
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp)) {
        val usarAjustes = conAjustes.value
        // The callback writes the toggle back into conAjustes, which recomposes this function and
        // switches the plan.
        DiferenciasConLaEcu(app, archivo, ini, null, usarAjustes, { conAjustes.value = it })
        NotasDelArchivo(lectura, nombre)
        Spacer(Modifier.height(12.dp))
        // Nodo de la fila de botones
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            if (textoCompartir != null) {
                // Sharing appears only when there is text to share; otherwise only CARGAR and the
                // info dot occupy the row.
                BotonSecundario("COMPARTIR", Modifier.weight(1.0f), null, 46.dp, onClick = { app.compartir(textoCompartir) })
            }
            val rojoST = Marca.rojoST
            val pesoCargar = 1.3f
            // These two warning texts are only tested for null here; the text the user sees is
            // built again under the row.
            val avisoOtraPlaca = if (plan.otraPlaca != null)
                "No se carga: este mapa es de otra placa. Cargarlo cambiar\u00eda a qu\u00e9 pines van los inyectores y las bobinas."
            else null
            val avisoCortado = if (lectura != null && !lectura.completo)
                "El archivo est\u00e1 cortado o da\u00f1ado (no lleg\u00f3 entero): no se carga."
            else null
            // Example: a complete file for the same board with zero differences still leaves the
            // button off, since the plan has nothing to load.
            if (avisoOtraPlaca == null && avisoCortado == null && plan.diferencias.isNotEmpty()) {
                habilitado = true
            }
            // A new action object is built on each composition, so it always holds the plan chosen
            // by the current toggle.
            val alCargar = RespaldosAccionCargar(app, otraFirma, lectura, nombre, plan, ecu, conAjustes, extra)
            BotonInclinado("CARGAR", rojoST, Modifier.weight(pesoCargar), altura = 46.dp, habilitado = habilitado, onClick = alCargar)
            PuntoInfo(app, "respaldos.cargar", Modifier.align(Alignment.CenterVertically))
        }
        // The reasons that keep CARGAR off are shown under the row.
        val aviso = if (plan.otraPlaca != null) "No se carga: este mapa es de otra placa (${plan.otraPlaca})."
        else if (lectura != null && !lectura.completo) "El archivo est\u00e1 cortado o da\u00f1ado (no lleg\u00f3 entero): no se carga."
        else null
        // The other-board case takes precedence over the truncated case, and a zero-difference
        // plan shows no warning even though the button is off.
        if (aviso != null) Aviso(aviso, Marca.rojoST, Modifier.padding(top = 10.dp))
    }
}
