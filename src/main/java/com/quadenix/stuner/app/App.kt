package com.quadenix.stuner.app

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.android.MainActivity
import com.quadenix.stuner.app.pantallas.AperturaLogo
import com.quadenix.stuner.app.pantallas.PantallaAjustes
import com.quadenix.stuner.app.pantallas.PantallaDientes
import com.quadenix.stuner.app.pantallas.PantallaSalidas
import com.quadenix.stuner.app.pantallas.PantallaTps
import com.quadenix.stuner.app.pantallas.CapaAvisos
import com.quadenix.stuner.app.pantallas.CapaAyuda
import com.quadenix.stuner.app.pantallas.PantallaActualizarModulo
import com.quadenix.stuner.app.pantallas.PantallaConectar
import com.quadenix.stuner.app.pantallas.PantallaCuenta
import com.quadenix.stuner.app.pantallas.PantallaPremium
import com.quadenix.stuner.app.pantallas.PantallaCategoria
import com.quadenix.stuner.app.pantallas.PantallaCurva
import com.quadenix.stuner.app.pantallas.PantallaDialogo
import com.quadenix.stuner.app.pantallas.PantallaMenuIni
import com.quadenix.stuner.app.pantallas.PantallaTodoIni
import com.quadenix.stuner.app.pantallas.PantallaInicio
import com.quadenix.stuner.app.pantallas.PantallaRespaldos
import com.quadenix.stuner.app.pantallas.PantallaVehiculos
import com.quadenix.stuner.app.pantallas.PantallaMapasBase
import com.quadenix.stuner.app.tablero.LocalAnimaciones
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.FondoTaller
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.TemaTaller
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.app.tema.panel

/** La app entera en la actividad: su [EstadoApp], y Atrás sin pantalla a la que volver la manda al fondo. */
@Composable
fun AppSTuner(actividad: MainActivity) {
    val app = actividad.app
    // Atrás cierra primero la capa abierta; sin capa vuelve una pantalla, y en el Inicio la app
    // pasa al fondo con la sesión abierta.
    BackHandler {
        when {
            app.confirmacion != null -> app.confirmacion = null
            app.hoja != null -> app.hoja = null
            !app.atras() -> actividad.moveTaskToBack(true)
        }
    }
    AppSTuner(app)
}

/**
 * Tema, fondo de taller, la pantalla de arriba de la pila con su transición, las capas (hoja,
 * confirmación, ayuda), los avisos, el mensaje de estado y la apertura.
 */
@Composable
fun AppSTuner(app: EstadoApp) {
    TemaTaller(claro = app.sol) {
        val anim = app.animaciones
        CompositionLocalProvider(LocalAnimaciones provides anim) {
            BoxWithConstraints(Modifier.fillMaxSize()) {
                // Tablet layout from 600 dp of width.
                app.anchoTablet = maxWidth >= 600.dp
                FondoTaller {
                    @Suppress("UNCHECKED_CAST")
                    AnimatedContent(
                        targetState = app.actual to app.pila.size,
                        transitionSpec = AppLambda4(0, anim) as AnimatedContentTransitionScope<Pair<Destino, Int>>.() -> ContentTransform,
                        label = "pantalla",
                        contentKey = { it.first },
                    ) { (destino, _) -> Pantallas(app, destino) }
                    Capas(this, app)
                    if (app.avisosNuevos) CapaAvisos(this, app)
                    app.mensaje?.let { m ->
                        // The message clears itself after a while; a tap clears it at once.
                        LaunchedEffect(m) { app.quitarMensaje(m) }
                        Box(
                            Modifier.align(Alignment.BottomCenter).padding(start = 16.dp, end = 16.dp, bottom = 92.dp)
                                .fillMaxWidth().background(Color(0xF02A2F37)).clickable { app.mensaje = null }.padding(14.dp),
                        ) { Text(m, style = cuerpo(14.sp, FontWeight.SemiBold, Color.White)) }
                    }
                    if (!app.aperturaVista && anim && app.ajustesAnimacion.logo) {
                        AperturaLogo { app.aperturaVista = true }
                    }
                }
            }
        }
    }
}

/** La pantalla de cada destino. Los destinos cuya pantalla aún no está no muestran nada. */
@Composable
fun Pantallas(app: EstadoApp, destino: Destino) {
    when (destino) {
        Destino.Inicio -> PantallaInicio(app)
        Destino.Respaldos -> PantallaRespaldos(app)
        Destino.Vehiculos -> PantallaVehiculos(app)
        is Destino.Vehiculo -> com.quadenix.stuner.app.pantallas.PantallaVehiculo(app, destino.id)
        Destino.MisMapas -> com.quadenix.stuner.app.pantallas.PantallaMisMapas(app)
        Destino.MapasBase -> PantallaMapasBase(app)
        Destino.Conectar -> PantallaConectar(app)
        is Destino.ActualizarModulo -> PantallaActualizarModulo(app, destino.equipo)
        is Destino.ProbadorOta -> com.quadenix.stuner.app.pantallas.PantallaProbadorOta(app, destino.equipo)
        is Destino.PedidoModulo -> com.quadenix.stuner.app.pantallas.PantallaPedidoModulo(app, destino.serie)
        Destino.MisModulos -> com.quadenix.stuner.app.pantallas.PantallaMisModulos(app)
        is Destino.Categoria -> PantallaCategoria(app, destino.id)
        is Destino.MenuIni -> PantallaMenuIni(app, destino.nombre)
        Destino.TodoIni -> PantallaTodoIni(app)
        is Destino.Dialogo -> PantallaDialogo(app, destino.nombre, destino.titulo)
        is Destino.Curva -> PantallaCurva(app, destino.id)
        Destino.Premium -> PantallaPremium(app)
        Destino.Cuenta -> PantallaCuenta(app)
        Destino.TuEcu -> com.quadenix.stuner.app.pantallas.PantallaTuEcu(app)
        Destino.Enlace -> com.quadenix.stuner.app.pantallas.PantallaEnlace(app)
        Destino.Alertas -> com.quadenix.stuner.app.pantallas.PantallaAlertas(app)
        Destino.Salidas -> PantallaSalidas(app)
        Destino.Dientes -> PantallaDientes(app)
        Destino.Tps -> PantallaTps(app)
        Destino.CalAfr -> com.quadenix.stuner.app.pantallas.PantallaCalAfr(app)
        is Destino.CalTemperatura -> com.quadenix.stuner.app.pantallas.PantallaCalTemperatura(app, destino.parametro)
        Destino.Ajustes -> PantallaAjustes(app)
        Destino.AutoAfinacion -> com.quadenix.stuner.app.pantallas.PantallaAutoAfinacion(app)
        Destino.AutoCalentamiento -> com.quadenix.stuner.app.pantallas.PantallaAutoCalentamiento(app)
        Destino.Filtros -> com.quadenix.stuner.app.pantallas.PantallaFiltros(app)
        Destino.MedidorGps -> com.quadenix.stuner.app.pantallas.PantallaMedidorGps(app)
        Destino.GpsResultado -> com.quadenix.stuner.app.pantallas.PantallaGpsResultado(app)
        Destino.GpsTarjeta -> com.quadenix.stuner.app.pantallas.PantallaGpsTarjeta(app)
        Destino.GpsHistorial -> com.quadenix.stuner.app.pantallas.PantallaGpsHistorial(app)
        is Destino.Tabla -> com.quadenix.stuner.app.pantallas.PantallaTabla(app, destino.id, destino.mapa3d)
        Destino.Quemar -> com.quadenix.stuner.app.pantallas.PantallaQuemar(app)
        Destino.Registros -> com.quadenix.stuner.app.pantallas.PantallaRegistros(app)
        is Destino.Visor -> com.quadenix.stuner.app.pantallas.PantallaVisor(app, destino.ruta)
        Destino.Tablero -> com.quadenix.stuner.app.pantallas.PantallaTablero(app)
        Destino.PaginasTablero -> com.quadenix.stuner.app.pantallas.PantallaPaginasTablero(app)
        Destino.ShiftLight -> com.quadenix.stuner.app.pantallas.PantallaShiftLight(app)
        Destino.TestigosEcu -> com.quadenix.stuner.app.pantallas.PantallaTestigos(app)
        else -> Unit
    }
}

/** Lo que va encima de la pantalla: la hoja de abajo, la confirmación y la ayuda. */
@Composable
fun Capas(box: BoxScope, app: EstadoApp) = with(box) {
    app.hoja?.let { hoja ->
        Box(Modifier.fillMaxSize().background(Color(0x99000000)).clickable { app.hoja = null })
        Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().panel(18.dp).clickable(enabled = false) {}.padding(bottom = 12.dp)) {
            hoja()
        }
    }
    app.confirmacion?.let { c ->
        Box(Modifier.fillMaxSize().background(Color(0x99000000)).clickable(enabled = false) {}, contentAlignment = Alignment.Center) {
            Column(Modifier.padding(24.dp).fillMaxWidth().panel(16.dp).padding(20.dp)) {
                Text(c.titulo, style = it(20.sp))
                Spacer(Modifier.padding(top = 8.dp))
                Text(c.texto, style = cuerpo(14.sp, color = LocalColores.current.textoSuave))
                Spacer(Modifier.padding(top = 16.dp))
                Row {
                    BotonSecundario(c.cancelar, Modifier.weight(1f), altura = 50.dp) { CambiosPerdidosAccion(c, app, 2)() }
                    Spacer(Modifier.width(12.dp))
                    BotonInclinado(c.boton, if (c.peligro) Marca.rojo else Marca.azul, Modifier.weight(1f)) { CambiosPerdidosAccion(c, app, 3)() }
                }
            }
        }
    }
    CapaAyuda(app)
}
