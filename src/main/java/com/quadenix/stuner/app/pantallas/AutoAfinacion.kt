package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.afinacion.AutoVe
import com.quadenix.stuner.afinacion.AutoWue
import com.quadenix.stuner.afinacion.OpcionesAutoVe
import com.quadenix.stuner.app.ColectorAutoVe
import com.quadenix.stuner.app.ColectorAutoWue
import com.quadenix.stuner.app.curvasWue
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.app.CANALES_TEMPERATURA
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.cuenta.FuncionPremium
import com.quadenix.stuner.cuenta.PermisoAfinar
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.unidades.Temperatura
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.launch

/** La acción sin argumentos [id] de [ComunLambda6], como `onClick`. */
fun comunAccion(app: EstadoApp, id: Int): () -> Unit = { ComunLambda6(app, id).invoke() }

/** Botón de ayuda de la cabecera: 1 la del calentamiento, 2 la de la VE. */
@Composable
fun RowScope.ayudaContenido(app: EstadoApp, n: Int) {
    AyudaCabecera(app, if (n == 1) "autoafinacion-calentamiento" else "autoafinacion")
}

/** Grados del motor en la unidad elegida; [grados] llega en °C. */
fun pantallaAutoCalentamientoGrados(enF: Boolean, grados: Double): String =
    if (enF) Ejes.formatear(grados * 1.8 + 32.0, 0) + " °F" else Ejes.formatear(grados, 0) + " °C"

/**
 * Lo que tapa la autoafinación: sin permiso de afinar (fuera de la demostración), su motivo;
 * sin el análisis en el .ini de la ECU, que hay que conectar una.
 */
private fun avisoAutoafinacion(app: EstadoApp, wue: Boolean): String? =
    (app.permisoPremium(FuncionPremium.AFINAR) as? PermisoAfinar.No)?.motivo
        ?: if (app.analisis(wue) == null) "Conecta una ECU: la autoafinación sale de su .ini." else null

@Composable
fun PantallaAutoAfinacion(app: EstadoApp) {
    val colores = LocalColores.current
    val movimiento = app.sesion.movimiento.enMovimiento.collectAsState()
    val enMovimiento = remember(movimiento) { derivedStateOf { movimiento.value == true } }
    Pantalla(app) {
        AutoVeContenido(0, app, avisoAutoafinacion(app, false), colores, enMovimiento)(this)
    }
}

@Composable
fun PantallaAutoCalentamiento(app: EstadoApp) {
    val colores = LocalColores.current
    val movimiento = app.sesion.movimiento.enMovimiento.collectAsState()
    val enMovimiento = remember(movimiento) { derivedStateOf { movimiento.value == true } }
    val datos = app.sesion.vivo.collectAsState()
    val enF = app.unidades.temperatura == Temperatura.F
    Pantalla(app) {
        AutoCalentamientoContenido(0, app, avisoAutoafinacion(app, true), colores, enF, datos, enMovimiento)(this)
    }
}

/**
 * La propuesta sobre la tabla VE: rojo si le falta combustible (la propuesta sube la VE), azul si
 * le sobra, verde si está bien y gris si la celda tiene pocas lecturas.
 */
@Composable
fun MapaAutoVe(autoVe: AutoVe) {
    val propuesta = autoVe.propuesta().associateBy { it.fila to it.columna }
    val filas = autoVe.carga.size
    val columnas = autoVe.rpm.size
    if (filas == 0 || columnas == 0) return
    Canvas(Modifier.fillMaxWidth().height((filas * 14).coerceIn(90, 260).dp)) {
        val w = size.width / columnas
        val h = size.height / filas
        for (f in 0 until filas) for (c in 0 until columnas) {
            val celda = propuesta[f to c]
            val color = when {
                celda == null -> Marca.gris
                abs(celda.propuesta - celda.actual) < 0.5 -> Marca.verde
                celda.propuesta > celda.actual -> Marca.rojo
                else -> Marca.azul
            }
            // La carga más alta va arriba, como en la tabla.
            val arriba = Offset(c * w, (filas - 1 - f) * h)
            drawRect(color.copy(alpha = if (celda == null) 0.25f else 0.85f), arriba, Size(w + 0.5f, h + 0.5f))
            drawRect(Color.Black.copy(alpha = 0.3f), arriba, Size(w, h), style = Stroke(1f))
        }
    }
}

/** La curva de calentamiento actual y la propuesta, punto por punto, con sus grados. */
@Composable
fun CurvaAutoWue(autoWue: AutoWue, grados: (Double) -> String) {
    val colores = LocalColores.current
    val propuesta = autoWue.propuesta().associateByTo(LinkedHashMap()) { it.indice }
    val propuestos = DoubleArray(autoWue.wue.size) { propuesta[it]?.propuesta ?: autoWue.wue[it] }
    val minimo = (autoWue.wue + propuestos).minOrNull() ?: return
    // Una curva plana se dibuja a media altura.
    val maximo = (autoWue.wue + propuestos).max().takeIf { it > minimo } ?: (minimo + 1.0)
    Canvas(Modifier.fillMaxWidth().height(120.dp),
        onDraw = AutoAfinacionCanvas(colores, autoWue.wue, propuestos, propuesta, autoWue.peso, autoWue, minimo, maximo))
    Row(Modifier.fillMaxWidth()) {
        Text(grados(autoWue.temperaturas.firstOrNull() ?: 0.0), Modifier.weight(1f), style = cuerpo(11.sp, color = colores.tenue))
        Text(grados(autoWue.temperaturas.lastOrNull() ?: 0.0), style = cuerpo(11.sp, color = colores.tenue))
    }
}

/** Abre la pantalla de filtros de la autoafinación. */
fun EstadoApp.abrirFiltros() = ir(Destino.Filtros)

/** Cierra la pantalla actual (vuelve a la anterior). */
fun EstadoApp.cerrar() {
    atras()
}

/**
 * Fija a mano el umbral [nombre] del análisis de calentamiento ([wue]) o de la VE. [valor] llega
 * en las unidades del .ini, como lo muestra el análisis; los de temperatura se guardan en °C.
 */
fun EstadoApp.fijarFiltro(nombre: String, valor: Double, wue: Boolean) {
    val filtro = filtroDelIni(nombre, wue)
    val enFahrenheit = filtro != null && filtro.canal in CANALES_TEMPERATURA &&
        (sesion.definicion?.let { !it.simbolos.contains("CELSIUS") } ?: (unidades.temperatura == Temperatura.F))
    val guardado = if (enFahrenheit) (valor - 32.0) / 1.8 else valor
    val filtros = filtrosAMano().mapValues { it.value.toString() }.toMutableMap()
    filtros[(if (wue) "wue." else "ve.") + nombre] = guardado.toString()
    guardarFiltros(filtros)
}

/** Quita todos los umbrales puestos a mano: vuelven los del .ini. */
fun EstadoApp.volverFiltrosAlIni() = guardarFiltros(emptyMap())

/**
 * Empieza a juntar lecturas para la autoafinación de la curva de calentamiento ([wue]) o de la
 * tabla VE. Lo ya juntado sigue (tras [EstadoApp.revisarAutoafinacion]); si no hay, se arma de
 * los valores que la ECU tiene ahora.
 */
fun empezar(app: EstadoApp, wue: Boolean) {
    app.revisarAutoafinacion()
    if (wue) {
        if (app.trabajoAutoWue != null) return
        val autoWue = app.autoWue ?: run {
            val temperaturas = app.temperaturasWue()
            val curva = runCatching {
                AutoWue(temperaturas, app.sesion.valores(app.curvasWue().clave), app.ajusteObjetivoWue(temperaturas.size))
            }.getOrElse {
                app.avisar(it.message ?: "La curva de calentamiento no calza", NivelAviso.ADVERTENCIA)
                return
            }
            curva.also { app.autoWue = it }
        }
        app.trabajoAutoWue = app.alcance.launch { app.sesion.vivo.collect(ColectorAutoWue(autoWue, app)) }
        app.autoWueGrabando = true
        app.revisionAutoWue++
    } else {
        if (app.trabajoAutoVe != null) return
        val tabla = app.tablaVe() ?: return
        val autoVe = app.autoVe ?: AutoVe(
            app.sesion.valores(tabla.binesX), app.sesion.valores(tabla.binesY), app.veActual(tabla),
            OpcionesAutoVe(app.analisis(false)?.estandar ?: emptySet<String>(), 0),
        ).also { app.autoVe = it }
        app.trabajoAutoVe = app.alcance.launch {
            app.sesion.vivo.collect(ColectorAutoVe(autoVe, app, tabla, Ref.LongRef()))
        }
        app.autoVeGrabando = true
        app.revisionAutoVe++
    }
}

/** La x del punto [i] de la curva: los puntos se reparten a lo ancho, del primero al último. */
internal fun curvaX(scope: DrawScope, actuales: DoubleArray, i: Int): Float =
    if (actuales.size < 2) scope.size.width / 2f else scope.size.width * i / (actuales.size - 1)

/** La y de [valor] entre [minimo] (abajo) y [maximo] (arriba). */
internal fun curvaY(minimo: Double, maximo: Double, valor: Double, scope: DrawScope): Float =
    (scope.size.height - (valor - minimo) / (maximo - minimo) * scope.size.height).toFloat()

/** Traza [valores] como una línea, con las x de [actuales]. */
internal fun curvaLinea(scope: DrawScope, actuales: DoubleArray, minimo: Double, maximo: Double, valores: DoubleArray, color: Color, grosor: Float) {
    val camino = Path()
    for (i in actuales.indices) {
        val x = curvaX(scope, actuales, i)
        val y = curvaY(minimo, maximo, valores[i], scope)
        if (i == 0) camino.moveTo(x, y) else camino.lineTo(x, y)
    }
    scope.drawPath(camino, color, style = Stroke(grosor))
}
