/*
 * Shows one card per MINI BT serial, merging the account's modules with those known on this phone.
 * Account serials come first, and duplicates appear once. For each serial, the local record and
 * the account record are combined to give the state, the warranty start and the order number.
 * Serials with no confirmed order also get a row to link one.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.modulo.EstadoActivacion
import com.quadenix.stuner.modulo.EstadoRegistro

/**
 * «Mis módulos» (Destino.MisModulos): los MINI BT de la cuenta y los que se conectaron a este
 * teléfono, con su estado, su garantía y su número de pedido.
 */
@Composable
fun PantallaMisModulos(app: EstadoApp) {
    val c = LocalColores.current
    // This value is read and discarded; the read alone ties the screen to the activation revision.
    app.revisionActivacion
    val conocidos = app.misModulos()
    val deCuenta = app.modulosCuenta
    // For example, account [A, B] and phone [B, C] give [A, B, C].
    val series = (deCuenta.map { it.serie } + conocidos.map { it.serie }).distinct()
    Pantalla(app) {
        Cabecera("Mis módulos", "Activación y garantía de tus MINI BT", onAtras = { app.atras() }) { AyudaCabecera(app, "mis-modulos") }
        Desplazable(espacio = 10.dp) {
            if (series.isEmpty()) {
                Text("Todavía no hay módulos: entra con el correo de tu compra o conecta tu MINI BT.",
                    style = cuerpo(13.sp, color = c.textoSuave))
            }
            for (serie in series) {
                val conocido = conocidos.firstOrNull { it.serie == serie }
                val cuenta = deCuenta.firstOrNull { it.serie == serie }
                val pedido = conocido?.comprobante?.pedido ?: cuenta?.pedido
                // A block on the account overrides any activation. Otherwise the local activation
                // date is used, then the account's date, and "Sin activar" is the fallback.
                val estado = when {
                    cuenta?.estado == EstadoRegistro.BLOQUEADO -> "Bloqueado"
                    conocido?.estado is EstadoActivacion.Activado ->
                        "Activado el ${app.plataforma.fecha((conocido.estado as EstadoActivacion.Activado).activadoMs)}"
                    cuenta?.activadoMs != null -> "Activado el ${app.plataforma.fecha(cuenta.activadoMs!!)}"
                    else -> "Sin activar"
                }
                // The warranty start from the local activation takes priority over the account's.
                val garantia = (conocido?.estado as? EstadoActivacion.Activado)?.garantiaDesdeMs ?: cuenta?.garantiaDesdeMs
                Column(Modifier.fillMaxWidth().panel(12.dp).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("MINI BT $serie", style = cuerpo(15.sp, FontWeight.Bold))
                    Text(estado, style = cuerpo(13.sp, color = c.textoSuave))
                    garantia?.let { Text("Garantía desde el ${app.plataforma.fecha(it)}", style = cuerpo(12.5.sp, color = c.tenue)) }
                    // The text shows the confirmed order if there is one. Otherwise it shows the
                    // pending order marked «por mandar», and if neither exists it says "Sin número
                    // de pedido".
                    Text(pedido?.let { "Pedido $it" } ?: conocido?.pedidoPorMandar?.let { "Pedido $it, por mandar" } ?: "Sin número de pedido",
                        style = cuerpo(12.5.sp, color = c.tenue))
                    // The link row appears whenever there is no confirmed order, even if one is
                    // still waiting to be sent.
                    if (pedido == null) {
                        Fila("Escribir el número de pedido", "Liga este módulo a tu compra", Marca.azul,
                            onClick = { app.ligarPedidoModulo(serie) })
                    }
                }
            }
            // This row always appears at the end, including when there are no modules.
            Fila("Escribir por WhatsApp", "Si un módulo tuyo no aparece", Paletas.verde.b, onClick = { escribirWhatsApp(app) })
        }
    }
}
