package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tablero.CanalesApp
import com.quadenix.stuner.app.tablero.Escala
import com.quadenix.stuner.app.tablero.MedidorGrande
import com.quadenix.stuner.app.tablero.PaginaTablero
import com.quadenix.stuner.app.tema.Interruptor
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.DefinicionIni
import kotlin.math.max

// Lo que el editor del medidor grande (TableroEditarMedidorGrande.kt) y sus acciones
// (CambiarMedidor*, MaximoHojaAccion) llaman y ningún archivo declara.

/** Pone [grande] como el medidor grande de la página [tablero], sin tocar las demás. */
fun cambiarMedidorGrande(app: EstadoApp, tablero: PaginaTablero, grande: MedidorGrande) {
    // Lee app.tablero al llamarse: solo cambia esta página del tablero de ahora.
    app.cambiarTablero(app.tablero.conPagina(tablero.id) { it.copy(grande = grande) })
}

/** Guarda el tope de la escala [v], escrito en la unidad que se muestra. */
internal fun EstadoApp.editarMedidorGrande(pagina: PaginaTablero, grande: MedidorGrande, dato: DatoTablero, v: Double) {
    cambiarMedidorGrande(this, pagina, grande.copy(hasta = v / dato.factor + dato.cero))
}

/** La hoja del tope de la escala del medidor grande (la abre [MaximoHojaAccion]). */
@Composable
internal fun TablaHojaContenido(app: EstadoApp, dato: DatoTablero, esc: Escala, conE: MedidorGrande, pagina: PaginaTablero) {
                // A negative minimo counts as 0, and at least one decimal is used when factor is
                // not 1.0; with minimo -5, paso 10, maximo 100 the arguments are 10, 400 and 1.
                EditorNumero(
                    app, "Escala hasta", dato.mostrar(esc.maximo), dato.unidades,
                    dato.mostrar((if (esc.minimo < 0) 0.0 else esc.minimo) + esc.paso * 1),
                    dato.mostrar(esc.maximo * 4), esc.paso / 10, max(dato.decimales, if (dato.factor == 1.0) 0 else 1),
                    "El final de la escala del medidor. El vacío sigue a la izquierda del cero.",
                    false,
                ) { v -> app.editarMedidorGrande(pagina, conE, dato, v) }
}

/**
 * Abre la hoja del umbral [indice] (0 aviso, 1 peligro) del medidor grande; el número
 * se escribe en la unidad que se muestra y [alCambiar] lo recibe en la del canal.
 */
internal fun pedirLimite(app: EstadoApp, dato: DatoTablero, escala: Escala, indice: Int, alCambiar: (Double) -> Unit) {
    val actual = (if (indice == 0) escala.aviso else escala.peligro) ?: escala.maximo
    app.hoja = {
        EditorNumero(
            app, if (indice == 0) "Aviso" else "Peligro", dato.mostrar(actual), dato.unidades,
            dato.mostrar(escala.minimo), dato.mostrar(escala.maximo), escala.paso / 10,
            max(dato.decimales, if (dato.factor == 1.0) 0 else 1),
        ) { v -> alCambiar(v / dato.factor + dato.cero) }
    }
}

/** El umbral [indice] (0 aviso, 1 peligro) a la derecha de su fila; una raya si no hay. */
@Composable
internal fun RowScope.limiteContenido(escala: Escala, dato: DatoTablero, indice: Int) {
    val valor = if (indice == 0) escala.aviso else escala.peligro
    Text(valor?.let { "${Ejes.formatear(dato.mostrar(it), dato.decimales)} ${dato.unidades}" } ?: "\u2014", style = num(17.sp))
    Spacer(Modifier.width(6.dp))
}

/** El interruptor de «Guardar el pico» del medidor grande. */
@Composable
fun RowScope.curvaContenido(grande: MedidorGrande, app: EstadoApp, tablero: PaginaTablero) {
    Interruptor(grande.pico, onChange = CambiarMedidorFlag(grande, app, tablero))
    Spacer(Modifier.width(6.dp))
}

/** Hoja para elegir el canal del medidor grande; [alElegir] recibe el elegido. */
fun elegirCanalMedidorGrande(app: EstadoApp, ini: DefinicionIni?, grande: MedidorGrande, alElegir: (String) -> Unit) {
    @Suppress("UNCHECKED_CAST")
    val canales = if (ini != null) canalesElegibles(ini) else CanalesApp.todos as List<String>
    app.hoja = {
        EditorOpciones(app, "Canal del medidor", canales.mapIndexed { ix, nombre -> ix to (NOMBRES_CANALES[nombre] ?: nombre) },
            canales.indexOf(grande.canal), null, false) { ix -> alElegir(canales[ix]) }
    }
}
