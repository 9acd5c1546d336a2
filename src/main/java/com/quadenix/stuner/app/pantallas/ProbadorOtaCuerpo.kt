/*
 * Renders the body of the BLE update tester for one module, from the header through PIN entry,
 * INFO reading, image choice, pre-flight switches, start or cancel controls, progress, result and
 * log. Almost everything shown is read from the ProbadorOta object and the MutableStates passed
 * in. Buttons launch suspend calls on ota in the caller's scope, so the only values this
 * composable derives itself are listo and the log window start desde. The same gates recur on many
 * buttons: the link was made here, a PIN is stored, the ECU is not bridged, proto is at least 2
 * and the OTA characteristics are visible. While ota.corriendo is true, the start button gives way
 * to cancel and cut-connection controls.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.Equipo
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.tema.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.ProbadorOtaCuerpo(
    app: EstadoApp,
    equipo: Equipo,
    conectadaPorAqui: Boolean,
    ecuConectada: Boolean,
    hayPin: MutableState<Boolean>,
    datos: Map<String, String>?,
    ota: ProbadorOta,
    proto: Int?,
    veOta: Boolean,
    colores: Colores,
    scope: CoroutineScope,
    pin: MutableState<String>
) {
    // The back arrow releases the Bluetooth link only when that link was opened from this screen;
    // otherwise null is passed as onAtras.
    Cabecera(
        titulo = "Actualizar el MINI BT",
        subtitulo = "Probador de OTA · ${app.apodo(equipo) ?: equipo.nombre}",
        onAtras = if (conectadaPorAqui) app::soltarEnlaceBt else null
    )
    Desplazable(espacio = 10.dp) {
        Aviso("Solo en la versión de banco. Sigue docs/ota-ble.md del módulo (firmware 1.0, proto=2).", Marca.azul)

        // While ecuConectada is true, the connect, reconnect, fw-read and update buttons further
        // down are all disabled. The button here is the way out.
        if (ecuConectada) {
            Aviso(
                "La ECU está conectada por este módulo. Desconéctala primero: durante la OTA " +
                    "no se usa el puente con la ECU. «Desconectar la ECU» te lleva a Conectar: " +
                    "después vuelve a abrir el probador desde el nombre del módulo.",
                Marca.rojo
            )
            BotonPanel("Desconectar la ECU", Modifier.fillMaxWidth()) { app.desconectarEcu() }
        }

        Seccion("Módulo", Paletas.azul.b)

        // This block appears only while no PIN is stored. The callback copies guardarPin's outcome
        // into hayPin, and a true value hides the block on the next recomposition. Saving is
        // allowed from 4 characters.
        if (!hayPin.value) {
            Aviso(
                "No hay PIN guardado para este módulo. OTA_CTRL y OTA_DATOS solo funcionan con el " +
                    "vínculo con PIN.",
                Marca.ambar
            )
            CampoTexto("PIN de la tarjeta", pin.value, { pin.value = it }, secreto = true, numerico = true)
            BotonPanel(
                "Guardar el PIN", Modifier.fillMaxWidth(), habilitado = pin.value.length >= 4
            ) { app.guardarPin(equipo, pin.value) { hayPin.value = it } }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // All three labels run the same conectarOLeer call. "Conectando…" shows only while ota
            // is busy and has no link yet.
            BotonPanel(
                texto = when {
                    ota.ocupado && ota.enlace == null -> "Conectando…"
                    ota.enlace == null -> "Conectar y leer INFO"
                    else -> "Leer INFO otra vez"
                },
                modifier = Modifier.weight(1f),
                habilitado = conectadaPorAqui && hayPin.value && !ecuConectada
            ) { scope.launch { ota.conectarOLeer() } }
            // It stays disabled during a transfer, so a running update can only drop the link
            // through CORTAR LA CONEXIÓN.
            BotonPanel(
                "Desconectar", Modifier.weight(1f),
                habilitado = ota.enlace != null && !ota.corriendo, onClick = ota::desconectar
            )
        }

        // datos can outlive the link, so this panel may show the last INFO read. Missing keys are
        // dropped by listOfNotNull, while fw and proto fall back to "?".
        if (datos != null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .panel(10.dp)
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text("fw ${datos["fw"] ?: "?"}", style = num(24.sp))
                Text(
                    listOfNotNull(
                        datos["serie"],
                        datos["modelo"]?.let { "modelo $it" },
                        datos["hw"]?.let { "hw $it" },
                        datos["chip"]?.let { "chip $it" },
                        datos["lote"]?.let { "lote $it" },
                        datos["llave"]?.let { "llave $it" },
                        "proto ${proto ?: "?"}"
                    ).joinToString(" · "),
                    style = cuerpo(13.sp, color = colores.textoSuave)
                )
                // Lo que cabe en cada escritura según el MTU.
                ota.mtu?.let {
                    // The ATT write header takes 3 bytes of the MTU. For example, MTU 247 allows
                    // writes of 244 bytes.
                    Text(
                        "Escrituras de hasta ${it - 3} bytes (MTU $it)",
                        style = cuerpo(12.5.sp, color = colores.tenue)
                    )
                }
            }
            // Only the first matching case is shown. A null proto counts as 1 here, which gives
            // the no-OTA message. In listo it counts as 0, so both treat a missing proto as
            // lacking OTA.
            if (ota.enlace == null) {
                Text(
                    "Sin conexión: lo de arriba es lo último que se leyó.",
                    style = cuerpo(12.sp, color = colores.tenue)
                )
            } else if ((proto ?: 1) < 2) {
                Aviso(
                    "Este firmware no tiene OTA (proto=${proto ?: 1}): se actualiza en el taller por USB.",
                    Marca.rojo
                )
            } else if (!veOta) {
                Aviso(
                    "INFO dice proto=$proto pero Android no ve OTA_CTRL ni OTA_DATOS. Si el módulo " +
                        "se regrabó por USB, Android guarda la tabla vieja: quita el " +
                        "emparejamiento en los ajustes de Bluetooth y vuelve a emparejar.",
                    Marca.rojo
                )
            }
        }

        Seccion("Imagen", Paletas.violeta.b)
        // Choosing an image only needs the link to belong to this screen. It works before
        // connecting to the module.
        BotonPanel(
            if (ota.imagen == null) "Elegir el .bin" else "Cambiar el .bin",
            Modifier.fillMaxWidth(), habilitado = conectadaPorAqui
        ) { scope.launch { ota.elegir() } }
        ota.imagen?.let { img ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .panel(10.dp)
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(img.nombre, style = cuerpo(14.sp, FontWeight.SemiBold))
                // KB uses integer division and truncates, so 1,500,000 bytes shows 1464 KB.
                Text(
                    "${img.bytes.size} bytes (${img.bytes.size / 1024} KB)",
                    style = cuerpo(13.sp, color = colores.textoSuave)
                )
                Text("SHA-256", style = cuerpo(12.sp, FontWeight.SemiBold, colores.tenue))
                // En líneas de 32 caracteres.
                ota.sha?.let {
                    Text(hexa(it).chunked(32).joinToString("\n"), style = mono(12.sp, colores.texto))
                }
            }
            // The extension check ignores case and only warns. It does not affect listo.
            if (!img.nombre.lowercase().endsWith(".bin")) {
                Aviso("No termina en .bin: revisa que sea la imagen del módulo.", Marca.ambar)
            }
        }

        Seccion("Antes de mandar", Paletas.ambar.b)
        Fila(
            "Motor apagado",
            "La app no lee la ECU aquí: confírmalo tú (ota-ble.md pide RPM = 0)",
            color = Paletas.ambar.b
        ) {
            // This switch is the only source of motorApagado, and listo requires it.
            Interruptor(ota.motorApagado, conectadaPorAqui) { ota.motorApagado = it }
        }
        Fila(
            "Reconectar solo después de FIN",
            "Apágalo para probar la vuelta atrás: ver «Leer fw sin confirmar» abajo",
            color = Paletas.pizarra.b
        ) {
            Interruptor(ota.reconectarSolo, conectadaPorAqui) { ota.reconectarSolo = it }
        }

        // Every condition here must hold, and the button below additionally requires
        // conectadaPorAqui.
        val listo =
            ota.enlace != null && veOta && (proto ?: 0) >= 2 && ota.imagen != null && ota.motorApagado &&
                !ecuConectada

        if (!ota.corriendo) {
            BotonInclinado(
                "ACTUALIZAR EL MÓDULO", Marca.rojoST, Modifier.fillMaxWidth(),
                habilitado = listo && conectadaPorAqui
            ) { scope.launch { ota.actualizar() } }
            // falta reports the first missing condition in this order, so with no link and no
            // image it says "Falta conectar.". Because every listo condition is checked before the
            // else, the else branch is reached only when listo is true and conectadaPorAqui is
            // false.
            if (!(listo && conectadaPorAqui)) {
                // Dice qué falta para poder actualizar.
                val falta = when {
                    ecuConectada ->
                        "La ECU está conectada por este módulo: toca «Desconectar la ECU», arriba."
                    ota.enlace == null -> "Falta conectar."
                    (proto ?: 0) < 2 || !veOta -> "Este módulo no tiene OTA."
                    ota.imagen == null -> "Falta elegir el .bin."
                    !ota.motorApagado -> "Falta confirmar el motor apagado."
                    else -> "Esperando a que termine lo anterior (leer INFO o reconectar)…"
                }
                Text(
                    falta,
                    style = cuerpo(12.5.sp, color = if (ecuConectada) Marca.rojo else colores.tenue)
                )
            }
        } else {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // It is disabled once cancelarPedido is set, so a pending cancel request cannot be
                // pressed again.
                BotonInclinado(
                    "CANCELAR", Marca.ambar, Modifier.weight(1f),
                    fondo = Color.Black, habilitado = !ota.cancelarPedido
                ) { ota.cancelar() }
                BotonInclinado(
                    "CORTAR LA CONEXIÓN", Marca.rojo, Modifier.weight(1f)
                ) {
                    // No avisa: cierra el Bluetooth y el módulo cancela solo.
                    ota.cortar()
                }
            }
            Text(
                "CANCELAR manda la orden 03. CORTAR cierra el Bluetooth sin avisar: el " +
                    "módulo debe cancelar solo.",
                style = cuerpo(12.sp, color = colores.tenue)
            )
        }

        // The total > 0 check keeps both the percentage and the progress fraction from dividing by
        // zero. Multiplying by 100L does the arithmetic in Long: 600,000 of 1,200,000 bytes gives
        // 50 % and 585 of 1171 KB.
        if (ota.total > 0) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colores.fila)
                    .padding(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "${(ota.hecho * 100L / ota.total).toInt()} % · ${ota.hecho / 1024} de ${ota.total / 1024} KB",
                    style = num(20.sp)
                )
                // The speed line appears only when ota.velocidad is non-null.
                ota.velocidad?.let {
                    Text(
                        it, style = cuerpo(12.5.sp, color = colores.textoSuave),
                        modifier = Modifier.padding(top = 2.dp)
                    )
                }
                LinearProgressIndicator(
                    progress = { ota.hecho.toFloat() / ota.total.toFloat() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp),
                    color = Marca.ambar,
                    trackColor = colores.linea
                )
            }
        }
        // resultado pairs a message with a success flag, shown green when true and red when false.
        ota.resultado?.let { (texto, bien) ->
            Aviso(texto, if (bien) Marca.verde else Marca.rojo)
        }

        // The Compartir action is offered only when the log has at least one line.
        Seccion("Registro", Paletas.pizarra.b,
            accion = if (ota.registro.isNotEmpty()) "Compartir" else null,
            onAccion = { ota.compartirRegistro() })
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Asking for ESTADO needs the OTA characteristics visible but not an INFO read. It is
            // not blocked by the ECU check.
            BotonPanel(
                "Preguntar ESTADO", Modifier.weight(1f),
                habilitado = conectadaPorAqui && veOta
            ) { scope.launch { ota.preguntarEstado() } }
            // confirmar = true is the normal path after FIN. It needs the PIN and a free module,
            // like the first connect.
            BotonPanel(
                "Reconectar y confirmar", Modifier.weight(1f),
                habilitado = conectadaPorAqui && hayPin.value && !ecuConectada
            ) { scope.launch { ota.reconectarYLeer(confirmar = true) } }
        }
        // confirmar = false is the rollback check described below. Unlike the other reconnect,
        // this button does not require a stored PIN.
        BotonPanel(
            "Leer fw sin confirmar", Modifier.fillMaxWidth(),
            habilitado = conectadaPorAqui && !ecuConectada
        ) { scope.launch { ota.reconectarYLeer(confirmar = false) } }
        Text(
            "Vuelta atrás: después de FIN no confirmes. Deja que reinicie (arranca la nueva " +
                "«a prueba»), corta la corriente y vuelve a darla, y usa «Leer fw sin confirmar»: debe estar la " +
                "anterior. Si cortas en el primer segundo después de FIN, puede arrancar la nueva todavía " +
                "«a prueba»: corta otra vez.",
            style = cuerpo(12.sp, color = colores.tenue)
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .panel(10.dp)
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // With 130 log lines, desde is 50, so the note reads "… 50 líneas antes" and indices
            // 50 to 129 are drawn. With 80 or fewer lines, desde is 0 and no note appears.
            if (ota.registro.isEmpty()) Text(
                "Aquí sale cada paso y cada respuesta del módulo (código y texto).",
                style = cuerpo(12.5.sp, color = colores.tenue)
            )
            // Se muestran solo las últimas 80 líneas; enteras salen en «Compartir».
            val desde = (ota.registro.size - 80).coerceAtLeast(0)
            if (desde > 0) Text(
                "… $desde líneas antes (están en «Compartir»)",
                style = mono(11.sp)
            )
            for (i in desde until ota.registro.size) {
                Text(
                    ota.registro[i],
                    style = mono(11.5.sp, color = colores.texto),
                )
            }
        }
    }
}
