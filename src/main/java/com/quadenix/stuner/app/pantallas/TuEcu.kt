package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.num
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.avisos.Timbrazo

/** Pantalla "Tu ECU" ([com.quadenix.stuner.app.Destino.TuEcu]): el cuerpo es [HerramientasLambda47]. */
@Composable
fun PantallaTuEcu(app: EstadoApp) {
    val colores = LocalColores.current
    val estadoSesion = app.sesion.estado.collectAsState()
    val lecturas = app.sesion.ritmo.collectAsState()
    val cuerpo = HerramientasLambda47(app, colores, estadoSesion, lecturas)
    Pantalla(app) { cuerpo(this) }
}

/** Pantalla "Enlace con la ECU" ([com.quadenix.stuner.app.Destino.Enlace]): el [PanelConexion] del intercambio en curso. */
@Composable
fun PantallaEnlace(app: EstadoApp) {
    val colores = LocalColores.current
    val ritmo = app.sesion.ritmo.collectAsState()
    // Las estadísticas se leen del intercambio vivo; sin enlace, el panel muestra ceros.
    Pantalla(app) { PanelConexion(app, app.sesion.intercambio?.estadisticas, colores, ritmo) }
}

/** La hoja "Acerca de": la versión de la app y el enlace a la privacidad (AccionHoja 27). */
@Composable
fun CuotasSubapp(app: EstadoApp) {
    Column {
        Text("STuner ${app.versionApp}", style = cuerpo(13.sp, color = LocalColores.current.textoSuave))
        Fila("Privacidad", "Cómo se tratan tus datos", Paletas.pizarra.b, onClick = AccionHoja(app, 27))
    }
}

/** Cabecera de hoja con su botón atrás. */
@Composable
fun Encabezado(titulo: String, onAtras: () -> Unit) = Cabecera(titulo, onAtras = onAtras)

/** Pulso de vibración de advertencia, si la vibración de los avisos está encendida. */
fun EstadoApp.pulsoAdvertencia() {
    if (timbre.vibracion) plataforma.timbre(Timbrazo(NivelAviso.ADVERTENCIA, false, true))
}

/** Una medida del enlace: nombre arriba y valor grande. */
@Composable
fun Medida(nombre: String, valor: String, modifier: Modifier) {
    val c = LocalColores.current
    Column(modifier.panel(9.dp).padding(horizontal = 10.dp, vertical = 8.dp)) {
        Text(nombre, style = cuerpo(11.5.sp, FontWeight.SemiBold, c.tenue), maxLines = 1)
        Text(valor, style = num(20.sp, c.texto), maxLines = 1)
    }
}
