package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.FloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.quadenix.stuner.app.Categorias
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.deshacer
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.ecu.ContextoEcu
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.Arreglo
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Tabla3D
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

/**
 * La pantalla de una tabla 3D del INI ([id]); con [mapa3d] abre en la vista 3D. Lee los ejes y
 * los valores de la sesión y arma [TablaPantalla] con la rejilla (o la superficie), la pastilla
 * del punto de trabajo y el panel de la celda.
 */
@Composable
fun PantallaTabla(app: EstadoApp, id: String, mapa3d: Boolean) {
    val sesion = app.sesion
    val revision by sesion.revision.collectAsState()
    val vivo = sesion.vivo.collectAsState()
    val ini = sesion.definicion
    val ecu = sesion.contexto
    val tabla = ini?.tablas?.get(id)
    val arreglo = tabla?.let { ini.constante(it.valores) as? Arreglo }
    if (ini == null || ecu == null || tabla == null || arreglo == null) {
        Pantalla(app) {
            Cabecera(id, onAtras = { app.volver() })
            Vacio("Sin la tabla", "Conecta la ECU para ver esta tabla.")
        }
        return
    }
    // Se lee la revisión para volver a leer los valores con cada cambio.
    val ejeX = remember(revision, id) { sesion.valores(tabla.binesX) }
    val ejeY = remember(revision, id) { sesion.valores(tabla.binesY) }
    val valores = remember(revision, id) { sesion.valores(tabla.valores) }
    val decimales = remember(arreglo, ecu) { arreglo.decimales.valor(ecu).toInt().coerceIn(0, 6) }
    val categoria = Categorias.todas.firstOrNull { it.tablaPrincipal == id } ?: Categorias.todas.first()
    val presion = VistaPresion.NINGUNA
    val sufijo = arreglo.unidades.valor(ecu)
    val rango = remember(id) { mutableStateOf<Rango?>(null) }
    val superficie = remember(id) { mutableStateOf(mapa3d) }
    val seguir = remember(id) { mutableStateOf(EstadoSeguir(true, false)) }
    val pausa = remember(id) { mutableStateOf(false) }
    val eje = remember(id) { mutableStateOf<Int?>(null) }
    val extra = remember(id) { mutableStateOf<Int?>(null) }
    val abierto = remember(id) { mutableStateOf(false) }
    // El punto de trabajo (canal X, canal Y), solo con el motor en marcha.
    val punto: () -> Pair<Double, Double>? = {
        vivo.value?.takeIf { it.rpm > 0.0 }?.let {
            Pair(
                presion.mostrar(it.valorOrDefault(0.0, tabla.canalX ?: "rpm")),
                presion.mostrar(it.valorOrDefault(0.0, tabla.canalY ?: "fuelLoad")),
            )
        }
    }
    val cuerpo = TablaContenido(
        ejeX, ejeY, valores, punto, valores, decimales, presion, presion, ini, ecu, tabla, app,
        tabla.valores, rango, superficie, seguir, pausa, eje, extra,
    )
    val etiqueta = TablaEtiquetaCelda(punto, ejeX, ejeY, valores, presion, ini, ecu, tabla, presion, decimales, sufijo)
    val incluidos = rango.value?.takeIf { it.cabeEn(ejeX.size, ejeY.size) }?.celdas
        ?.map { it.y * ejeX.size + it.x }?.toSet().orEmpty()
    val barra: @Composable (Boolean, () -> Unit) -> Unit = { _, _ ->
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            BotonSecundario(if (superficie.value) "REJILLA" else "VER EN 3D", Modifier.weight(1f), altura = 40.dp) {
                superficie.value = !superficie.value
            }
        }
    }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        TablaPantalla(
            id, app,
            { _, _ -> Cabecera(tituloDe(ini, id), onAtras = { app.volver() }) },
            ini, categoria, tabla, sufijo,
            barra,
            abierto,
            { modifier, _ -> cuerpo(modifier, superficie.value) },
            { _ ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    etiqueta(this)
                    Spacer(Modifier.weight(1f))
                    ControlSeguir(seguir)(false)
                }
            },
            { barra(false) {} },
            arreglo, ejeX, ejeY, valores, valores, decimales, incluidos, presion, presion, presion,
        )(this)
    }
}

/** Las acciones de la tabla en vertical: deshacer el último cambio y poner una marca en el registro. */
@Composable
fun AccionesTabla(app: EstadoApp) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        BotonSecundario("DESHACER", Modifier.weight(1f), altura = 40.dp) { app.deshacer(app.sesion.conexion) }
        BotonSecundario("MARCA", Modifier.weight(1f), altura = 40.dp) {
            app.marcar("Marca")
            app.avisar("Marca puesta", null)
        }
    }
}

/** La etiqueta del eje [eje] (0 = X, 1 = Y) de [tabla], como la da el INI; vacía si no tiene. */
fun etiquetaEje(ini: DefinicionIni, ecu: ContextoEcu, tabla: Tabla3D, eje: Int): String =
    tabla.etiquetasXY.getOrNull(eje)?.valor(ecu) ?: ""

/**
 * Un número de eje como se ve: convertido por [presion], sin decimales si es entero. [relativo]
 * dice si es el eje X (que nunca es una presión relativa a la de afuera).
 */
fun numeroEje(v: Double, presion: VistaPresion, relativo: Boolean): String {
    val visto = presion.mostrar(v)
    return Ejes.formatear(visto, presion.decimales(if (visto == floor(visto)) 0 else 1))
}

/**
 * El eje [eje] (0 = X, otro = Y) de la tabla [nombre] del INI, con los límites, el paso y los
 * decimales de su arreglo y la vista [vista] (sin vista, los números de la ECU); null sin ECU.
 */
fun ejeDeTabla(app: EstadoApp, nombre: String, eje: Int, vista: VistaPresion?): EjeTabla? {
    val ini = app.sesion.definicion ?: return null
    val ecu = app.sesion.contexto ?: return null
    val tabla = ini.tablas[nombre] ?: return null
    val arreglo = ini.constante(if (eje == 0) tabla.binesX else tabla.binesY) as? Arreglo ?: return null
    val (minimo, maximo) = Ejes.limites(arreglo, ecu)
    return EjeTabla(
        tabla, eje, vista ?: VistaPresion.NINGUNA, arreglo.unidades.valor(ecu),
        app.sesion.valores(tabla.binesX), app.sesion.valores(tabla.binesY), app.sesion.valores(tabla.valores),
        Ejes.paso(arreglo, ecu), arreglo.decimales.valor(ecu).toInt().coerceIn(0, 6), minimo, maximo,
    )
}

/** Abre la hoja de un punto del eje [eje] de [tabla]: el valor nuevo va a la ECU por [TablaLambda0]. */
fun EstadoApp.editarPuntoEje(tabla: Tabla3D, eje: Int, indice: Int, presion: VistaPresion) {
    val sel = ejeDeTabla(this, tabla.id, eje, presion) ?: return
    val ecu = sesion.contexto ?: return
    if (indice !in sel.puntos.indices) return
    val titulo = etiquetaEje(ecu.def, ecu, tabla, eje).ifEmpty { if (eje == 0) "Eje X" else "Eje Y" }
    hoja = {
        EditorNumero(
            this, "$titulo \u00b7 punto ${indice + 1}", presion.mostrar(sel.puntos[indice]), sel.unidad,
            presion.mostrar(sel.minimo), presion.mostrar(sel.maximo), sel.paso * presion.factor, sel.dec,
            equivalencia = presion.equivalencia, alCambiar = TablaLambda0(this, sel, indice, presion, 0),
        )
    }
}

/** Escribe en la ECU varias celdas de la constante [nombre] (índice de la celda → valor). */
fun EstadoApp.escribirTabla(nombre: String, valores: LinkedHashMap<String, Double>) =
    fijarVarios(nombre, valores) {}

/** Escribe en la ECU la celda [indice] de la constante [nombre]. */
fun EstadoApp.escribirCelda(nombre: String, indice: Int, valor: Double) =
    fijar(nombre, indice, valor, false) {}

/** Cambia entre la rejilla y la superficie, y lo recuerda para la próxima tabla. */
fun EstadoApp.alternarCarga(mostrarSuperficie: Boolean) {
    plataforma.guardarPreferencia("tabla.superficie", if (mostrarSuperficie) "no" else "si")
}

/** Color de acero: el modo normal del botón de curva. */
val Acero = Color(0xFF8A97A8)

/** Color oro: el botón de curva encendido. */
val Oro = Color(0xFFE0A526)

/** Un botón pequeño de texto que se marca cuando [seleccionado]. */
@Composable
fun BotonAccionConColor(contenido: @Composable () -> Unit, seleccionado: Boolean, onClick: () -> Unit) {
    Box(
        Modifier.clip(RoundedCornerShape(8.dp))
            .background(if (seleccionado) Oro.copy(alpha = 0.18f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
    ) { contenido() }
}

/**
 * La tabla como superficie 3D ([TablaLambda12]) con el punto de trabajo ([punto], [TablaLambda13]).
 * Arrastrar la gira y la inclina ([ArrastreSuperficie]); al soltar, se escala y centra para caber.
 */
@Composable
fun Superficie3D(
    ejeX: DoubleArray,
    ejeY: DoubleArray,
    valores: DoubleArray,
    punto: () -> Pair<Double, Double>?,
    modifier: Modifier,
) {
    val columnas = ejeX.size
    val filas = ejeY.size
    if (columnas < 2 || filas < 2 || valores.size < columnas * filas) return
    BoxWithConstraints(modifier.fillMaxSize()) {
        // Apaisado (ancho de más de 1,6 altos) inclina menos; girar la pantalla vuelve a esa inclinación.
        val apaisado = maxWidth > maxHeight * 1.6f
        val giro = remember { mutableFloatStateOf(-0.75f) }
        val inclinacion = remember(apaisado) { mutableFloatStateOf(if (apaisado) 0.5f else 0.62f) }
        val vista = remember(apaisado) { mutableStateOf(Pair(giro.floatValue, inclinacion.floatValue)) }
        val minimo = valores.min()
        val maximo = valores.max()
        // La malla con la vista guardada y las esquinas de la base: su caja, con 12 dp de margen.
        val (g, i) = vista.value
        val puntos = (0 until filas * columnas).map {
            plano(g, i, superficie3DFx(columnas, it % columnas), superficie3DFy(filas, it / columnas), superficie3DNz(minimo, maximo, valores[it]))
        } + listOf(-1.0 to -1.0, 1.0 to -1.0, 1.0 to 1.0, -1.0 to 1.0).map { (x, y) -> plano(g, i, x, y, 0.0) }
        val xs = puntos.map { it.x }
        val ys = puntos.map { it.y }
        val margen = 2f * with(LocalDensity.current) { 12.dp.toPx() }
        val ancho = constraints.maxWidth.toFloat()
        val alto = constraints.maxHeight.toFloat()
        val e = minOf((ancho - margen) / (xs.max() - xs.min()), (alto - margen) / (ys.max() - ys.min())).coerceAtLeast(1f)
        val escala = rememberUpdatedState(e)
        val centroX = rememberUpdatedState(ancho / 2f - (xs.min() + xs.max()) * e / 2f)
        val centroY = rememberUpdatedState(alto / 2f - (ys.min() + ys.max()) * e / 2f)
        Canvas(
            Modifier.fillMaxSize().clipToBounds().pointerInput(apaisado, ArrastreSuperficie(0, giro, inclinacion, vista)),
            TablaLambda12(filas, columnas, valores, LocalColores.current, minimo, maximo, giro, inclinacion, centroX, escala, centroY),
        )
        Canvas(
            Modifier.fillMaxSize().clipToBounds(),
            TablaLambda13(punto, ejeX, columnas, ejeY, filas, valores, minimo, maximo, giro, inclinacion, centroX, escala, centroY),
        )
    }
}

/** La columna [i] de [n] en la superficie, de -1 a 1. */
fun superficie3DFx(n: Int, i: Int): Double = i.toDouble() / (n - 1) * 2.0 - 1.0

/** La fila [i] de [n] en la superficie, de 1 (la 0, adelante) a -1. */
fun superficie3DFy(n: Int, i: Int): Double = 1.0 - i.toDouble() / (n - 1) * 2.0

/** La altura (y la fracción de color) de [valor] entre [minimo] y [maximo]; plana, al medio. */
fun superficie3DNz(minimo: Double, maximo: Double, valor: Double): Double =
    if (maximo > minimo) (valor - minimo) / (maximo - minimo) else 0.5

/** (x, y, z) girado [giro] radianes en vertical e inclinado [inclinacion] hacia quien mira, sin escala. */
fun plano(giro: Float, inclinacion: Float, x: Double, y: Double, z: Double): Offset {
    val cerca = x * sin(giro) + y * cos(giro)
    return Offset((x * cos(giro) - y * sin(giro)).toFloat(), (cerca * sin(inclinacion) - z * cos(inclinacion)).toFloat())
}

/** [plano] en la pantalla: por [escala] y corrido a ([centroX], [centroY]). */
fun superficie3DProyectar(
    giro: FloatState, inclinacion: FloatState, centroX: State<*>, escala: State<*>, centroY: State<*>,
    x: Double, y: Double, z: Double,
): Offset {
    val p = plano(giro.floatValue, inclinacion.floatValue, x, y, z)
    return Offset(centroX.value as Float + p.x * (escala.value as Float), centroY.value as Float + p.y * (escala.value as Float))
}
