package com.quadenix.stuner.android

import com.journeyapps.barcodescanner.ScanOptions
import com.quadenix.stuner.app.ArchivoElegido
import kotlinx.coroutines.CompletableDeferred

/*
 * Lo que la plataforma pide a través de MainActivity: el selector de archivos, el lector QR y
 * los permisos. Entra en la compilación junto con MainActivity.
 */

/** La actividad de la app. */
val PlataformaAndroid.actividad: MainActivity get() = contexto as MainActivity

/** Abre el selector de documentos; `null` si se canceló o el archivo pasa de 50 MiB. */
suspend fun PlataformaAndroid.elegirArchivo(extensiones: List<String> = listOf("*/*")): ArchivoElegido? {
    val a = actividad
    // Una elección anterior sin respuesta se da por cancelada.
    a.eleccion?.complete(null)
    val espera = CompletableDeferred<ArchivoElegido?>()
    a.eleccion = espera
    val tipos = extensiones.map { if (it.contains('/')) it else "*/*" }.distinct().toTypedArray()
    a.abrirDocumento.launch(tipos)
    return espera.await()
}

/** Abre el lector QR; el texto leído, o `null` si se canceló. */
suspend fun PlataformaAndroid.escanearQr(): String? {
    val a = actividad
    a.lecturaQr?.complete(null)
    val espera = CompletableDeferred<String?>()
    a.lecturaQr = espera
    a.lectorQr.launch(ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE).setBeepEnabled(false))
    return espera.await()
}

/** Pide el permiso de avisos del sistema; dice si quedó concedido. */
suspend fun PlataformaAndroid.solicitarPermisoNotificaciones(): Boolean = actividad.pedirPermisoNotificaciones()

/** Pide los permisos de Bluetooth; dice si quedaron concedidos. */
suspend fun PlataformaAndroid.solicitarPermisosBluetooth(): Boolean = actividad.pedirPermisosBluetooth()

/** Pide el permiso de ubicación precisa; dice si quedó concedido. */
suspend fun PlataformaAndroid.solicitarPermisoUbicacion(): Boolean = actividad.pedirPermisoUbicacion()
