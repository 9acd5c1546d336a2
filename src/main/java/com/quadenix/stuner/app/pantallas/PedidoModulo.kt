package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.CampoTexto
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.cuenta.RegaloPremium
import com.quadenix.stuner.modulo.ActivacionModulo
import com.quadenix.stuner.modulo.ModuloConocido

/** El número de pedido escrito a mano; el patrón es el único de pedido que trae el código. */
val ActivacionModulo.Companion.PEDIDO_ESCRITO: Regex get() = RegaloPremium.PEDIDO

/**
 * La pantalla «Número de pedido» del MINI BT [serie] (Destino.PedidoModulo): el pedido ligado o,
 * si no lo hay, el formulario para escribirlo.
 */
@Composable
fun PantallaPedidoModulo(app: EstadoApp, serie: String) {
    app.revisionActivacion
    val conocido = app.misModulos().firstOrNull { it.serie == serie }
    Pantalla(app) {
        Cabecera("Número de pedido", "MINI BT " + serie, onAtras = { app.atras() })
        Desplazable(espacio = 10.dp) {
            // The receipt's order number wins. The account list is searched only when
            // there is no receipt or it has no order.
            // Sin comprobante: se busca el pedido entre los módulos de la cuenta
            val pedido = conocido?.comprobante?.pedido
                ?: app.modulosCuenta.firstOrNull { it.serie == serie }?.pedido
            if (pedido != null) {
                Aviso("Este módulo ya está ligado al pedido " + pedido + ".", Marca.verde, titulo = "Pedido ligado")
            } else {
                FormularioPedido(app, serie, conocido)
            }
            // The help row is shown whether or not an order was found.
            Fila("¿No lo encuentras?", "Escríbenos por WhatsApp", Marca.verde, altura = 60.dp,
                onClick = { escribirWhatsApp(app) })
        }
    }
}

/** El número de pedido de [serie] escrito a mano; se manda al sitio con la próxima activación. */
@Composable
fun FormularioPedido(app: EstadoApp, serie: String, conocido: ModuloConocido?) {
    val texto = remember(serie) { mutableStateOf(conocido?.pedidoPorMandar ?: "") }
    val errorPedido = remember(serie) { mutableStateOf(false) }
    // El sitio no aceptó el que se mandó antes.
    conocido?.pedidoNoVale?.let { Aviso(it, Marca.rojo, titulo = "Pedido no aceptado") }
    CampoTexto("Número de pedido", texto.value, { texto.value = it; errorPedido.value = false })
    if (errorPedido.value) {
        Text("Ese número de pedido no es válido: revísalo en el correo de tu compra.", style = cuerpo(13.sp, FontWeight.SemiBold, Marca.rojo))
    }
    BotonInclinado("GUARDAR EL PEDIDO", Marca.azul, Modifier.fillMaxWidth(), habilitado = texto.value.isNotBlank()) {
        guardarPedido(app, serie, texto, errorPedido)
    }
}

/** Guarda el pedido escrito para [modulo] si es válido; si no, levanta [errorPedido]. */
internal fun guardarPedido(app: EstadoApp, modulo: String, texto: MutableState<String>, errorPedido: MutableState<Boolean>) {
    val escrito = texto.value
    val activacionModulo = app.activacionModulo
    val guardado = activacionModulo.guardado
    // Whitespace is stripped, one leading "#" dropped and the text upper-cased before
    // matching, so " #ab 12" becomes "AB12".
    val limpio = escrito.filterNot { it.isWhitespace() }.removePrefix("#").uppercase()
    val resultado = ActivacionModulo.PEDIDO_ESCRITO.matchEntire(limpio)
    val pedido: String? = if (resultado == null) {
        null
    } else {
        // The three captured groups are stored joined by hyphens.
        resultado.groupValues[1] + "-" + resultado.groupValues[2] + "-" + resultado.groupValues[3]
    }
    if (pedido != null) {
        // Stored only for valid input. The null write goes to the "pedidoNoVale" key
        // alongside the new pedido.
        activacionModulo.recordar(modulo)
        guardado.escribir(ActivacionModulo.clave(modulo, "pedido"), pedido)
        guardado.escribir(ActivacionModulo.clave(modulo, "pedidoNoVale"), null)
        // Bumped so anything reading revisionActivacion sees a change.
        app.revisionActivacion = app.revisionActivacion + 1
    }
    if (pedido == null) {
        // On invalid input nothing is stored and the typed text is kept; only the
        // error flag is raised.
        errorPedido.value = true
    } else {
        app.avisar(
            "Guardado: el pedido " + pedido +
                " va la próxima vez que conectes el módulo con internet",
            null
        )
        app.atras()
    }
    return Unit
}
