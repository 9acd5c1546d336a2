package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.cuenta.AvisoVersion
import com.quadenix.stuner.app.tema.cuerpo

/**
 * El aviso de una versión de la app más nueva (o de una que ya no deja afinar), con su enlace de
 * descarga. Cerrado, no vuelve para esa versión.
 */
@Composable
fun AvisoVersionNueva(app: EstadoApp) {
    val p = LocalColores.current
    val aviso = app.avisoVersion ?: return
    val (version, url, vieja) = when (aviso) {
        is AvisoVersion.Nueva -> Triple(aviso.version, aviso.url, false)
        is AvisoVersion.Vieja -> Triple(aviso.version, aviso.url, true)
    }
    // La vieja no se puede cerrar: sin actualizar no se afina.
    if (!vieja && app.avisoVersionCerrado == version) return
    Column(Modifier.fillMaxWidth().background((if (vieja) Marca.rojo else Marca.azul).copy(alpha = 0.12f)).padding(14.dp)) {
        Text(
            if (vieja) "Actualiza STuner: esta versión ya no deja afinar" else "Hay STuner $version",
            style = cuerpo(14.sp, FontWeight.SemiBold),
        )
        Row(Modifier.padding(top = 6.dp)) {
            Text("Descargar", style = cuerpo(14.sp, FontWeight.Bold, Marca.enlace),
                modifier = Modifier.clickable { app.plataforma.abrirEnlace(url) }.padding(end = 18.dp))
            if (!vieja) {
                Text("Cerrar", style = cuerpo(14.sp, FontWeight.Bold, p.tenue),
                    modifier = Modifier.clickable { app.avisoVersionCerrado = version })
            }
        }
    }
}
