package com.quadenix.stuner.app.pantallas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Para
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.vehiculos.CarpetaMapas
import com.quadenix.stuner.vehiculos.Vehiculo

/** La ficha del vehículo [id]: sus campos se editan aparte y se guardan con GUARDAR. */
@Composable
fun PantallaVehiculo(app: EstadoApp, id: String) {
    app.revisionGaraje
    val vehiculo = app.garaje.vehiculos.firstOrNull { it.id == id } ?: return
    val nombre = remember(id) { mutableStateOf(vehiculo.nombre) }
    val serie = remember(id) { mutableStateOf(vehiculo.serie) }
    val notas = remember(id) { mutableStateOf(vehiculo.notas) }
    val taller = remember(id) { mutableStateOf(vehiculo.taller?.nombre ?: "") }
    val whatsapp = remember(id) { mutableStateOf(vehiculo.taller?.whatsapp ?: "") }
    // GUARDAR se habilita cuando algún campo difiere de lo guardado.
    val cambiado = nombre.value != vehiculo.nombre || serie.value != vehiculo.serie || notas.value != vehiculo.notas ||
        taller.value != (vehiculo.taller?.nombre ?: "") || whatsapp.value != (vehiculo.taller?.whatsapp ?: "")
    Pantalla(app) {
        FichaVehiculo(vehiculo, app, nombre, serie, notas, taller, whatsapp, cambiado, LocalColores.current, app.sesion.conectada)
    }
}

/** La ayuda de la ficha, al final de su cabecera. */
@Composable
fun OjoGarbanzo(app: EstadoApp) = BotonAyuda(app, "vehiculo", Modifier)

/** Activa [vehiculo] y abre los mapas base para empezar su mapa de trabajo. */
fun prepararAfinado(app: EstadoApp, vehiculo: Vehiculo) {
    app.activarVehiculo(vehiculo.id)
    app.ir(Destino.MapasBase)
}

/** Activa [vehiculo] y abre sus mapas guardados. */
fun conectarRutaMisMapas(app: EstadoApp, vehiculo: Vehiculo) {
    app.activarVehiculo(vehiculo.id)
    app.ir(Destino.MisMapas)
}

/** La carpeta [carpeta] de los archivos de la app, para leer sus mapas guardados. */
fun EstadoApp.archivos(carpeta: String): CarpetaMapas = CarpetaMapas(plataforma, carpeta, ::apartarArchivoRoto)

/** Abre el mapa de [ruta] sin ECU como el de [vehiculo]; sin [origenArchivo], desde la carpeta de sus mapas. */
suspend fun EstadoApp.abrirHojaAfinado(ruta: String, origenArchivo: String?, vehiculo: Vehiculo) {
    val texto = plataforma.leer(ruta)
    val error = if (texto == null) "No se pudo leer el mapa"
    else abrirSinEcu(texto, vehiculo.mapa ?: "mapa.msq", origenArchivo ?: vehiculo.carpeta("mapas"))
    if (error != null) avisar(error, null)
}

/**
 * «Enviar a soporte» de la ficha: el paquete del vehículo [id] (su mapa, su último registro y sus
 * datos) al WhatsApp de su taller; sin un WhatsApp que sirva, a la app que se elija.
 */
fun EstadoApp.enviarVaultSoporte(id: String) {
    val vehiculo = garaje.vehiculos.firstOrNull { it.id == id } ?: return
    val numero = numeroWhatsapp(vehiculo.taller?.whatsapp.orEmpty())
    enviarSoporte(vehiculo, null, "", numero?.let { Para.WhatsApp(it) })
}

/**
 * El número de WhatsApp que da [texto]: con 8 dígitos es local y lleva el 506; de 10 a 15 dígitos
 * va tal cual; con otro largo no hay número.
 */
fun numeroWhatsapp(texto: String): String? {
    val digitos = texto.filter(Char::isDigit)
    return when {
        digitos.length == 8 -> "506$digitos"
        digitos.length in 10..15 -> digitos
        else -> null
    }
}

/** Pide confirmar y borra el vehículo [id] de la lista; sus archivos quedan. */
fun EstadoApp.borrarVehiculo(id: String) {
    val vehiculo = garaje.vehiculos.firstOrNull { it.id == id } ?: return
    confirmar(
        "Borrar «${vehiculo.nombre}»",
        "Se borra de la lista. Sus archivos (respaldos, registros, mapas) quedan en la carpeta de la app.",
        "Borrar",
        true,
    ) {
        garaje.vehiculos.removeAll { it.id == id }
        // Si se borró el vehículo activo, pasa a serlo el primero que quede.
        if (garaje.activo == id) garaje.activo = garaje.vehiculos.firstOrNull()?.id
        garaje.guardar()
        revisionGaraje++
        atras()
    }
}
