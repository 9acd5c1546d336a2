/*
 * A one-argument callback whose meaning depends on caso and on dato. Case 0 appends text to the
 * file whose path is dato. Case 1 reports the result of loading a change into RAM. Any other case
 * opens the full axis sheet for table dato at the given index. Case 0 and the last case need dato
 * to be non-null.
 */
package com.quadenix.stuner.app

import androidx.compose.runtime.mutableStateOf
import androidx.emoji2.text.EmojiProcessor

import com.quadenix.stuner.app.pantallas.ejeDeTabla
import com.quadenix.stuner.app.pantallas.hojaEjeCompleto
import com.quadenix.stuner.app.pantallas.pedirAfinacion
import com.quadenix.stuner.ecu.ResultadoCambio

import java.io.File
import java.io.FileOutputStream

class EstadoAppLambda35(
    val app: EstadoApp,
    val dato: String?,
    val caso: Int,
) : Function1<Any?, Unit> {
    override fun invoke(valor: Any?) {
        when (caso) {
            0 -> {
                val texto = valor as String
                val file = File(dato!!)
                // ISO_8859_1 encodes each char as exactly one byte, so a 10-character string
                // appends 10 bytes.
                val bytes = texto.toByteArray(Charsets.ISO_8859_1)
                FileOutputStream(file, true).use { stream ->
                    val size = stream.channel.size()
                    try {
                        stream.write(bytes)
                        stream.flush()
                    } catch (e: Exception) {
                        // Si la escritura falla, el archivo vuelve a su tamaño anterior.
                        try {
                            stream.channel.truncate(size)
                        } catch (ignored: Throwable) {
                        }
                        // The original exception still propagates after the rollback, and a
                        // failing truncate never replaces it.
                        throw e
                    }
                }
            }
            1 -> {
                val cambio = valor as ResultadoCambio
                if (cambio is ResultadoCambio.Bloqueado) {
                    app.avisar(cambio.bloqueo.motivo, null)
                } else if (cambio is ResultadoCambio.Error) {
                    app.avisar(cambio.mensaje, null)
                } else {
                    // A non-null dato only changes the notice text; in both cases the user is then
                    // moved to the Quemar tab.
                    val aviso = if (dato != null)
                        "Cargado en RAM, con el puerto del Bluetooth como estaba. Revisa y quema."
                    else
                        "Cargado en RAM. Revisa y quema."
                    app.avisar(aviso, null)
                    app.pestana(Destino.Quemar)
                }
            }
            else -> {
                val indice = valor as Int
                // Without an active tuning session no sheet opens, and pedirAfinacion is called
                // with false instead.
                if (!app.enAfinacion) {
                    pedirAfinacion(app, false)
                } else {
                    val tabla = ejeDeTabla(app, dato!!, indice, null)
                    // If ejeDeTabla returns null, nothing happens.
                    if (tabla != null) {
                        val vista = tabla.vista
                        // The first and last axis points, formatted by the table's view, are
                        // placed as mutable states on an EmojiProcessor together with a true flag,
                        // and that processor is handed to hojaEjeCompleto.
                        val inicio = vista.mostrar(tabla.puntos.first())
                        val fin = vista.mostrar(tabla.puntos.last())
                        val processor = EmojiProcessor()
                        processor.mSpanFactory = mutableStateOf(inicio)
                        processor.mMetadataRepo = mutableStateOf(fin)
                        processor.mGlyphChecker = mutableStateOf(true)
                        hojaEjeCompleto(app, tabla, processor)
                    }
                }
            }
        }
    }
}
