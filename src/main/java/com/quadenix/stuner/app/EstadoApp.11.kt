package com.quadenix.stuner.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.cuenta.AvisoVersion
import com.quadenix.stuner.cuenta.Manifiesto
import com.quadenix.stuner.cuenta.Versiones
import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ecu.SesionEcu
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Tabla3D
import com.quadenix.stuner.mapas.MapaBase
import com.quadenix.stuner.registros.Grabacion
import com.quadenix.stuner.registros.Nivel
import com.quadenix.stuner.tablero.ColorTestigo
import com.quadenix.stuner.tablero.GrupoTestigo
import com.quadenix.stuner.tablero.ListaTestigos
import com.quadenix.stuner.tablero.Testigo
import com.quadenix.stuner.tablero.Testigos
import com.quadenix.stuner.unidades.Temperatura
import com.quadenix.stuner.vehiculos.Vehiculo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Estado de runtime de la app. Los campos reactivos (`by mutableStateOf`) se
 * leen dentro de @Composable y redibujan al cambiar.
 */
class EstadoApp(
    private val plataforma: PlataformaAndroid,
    val enlacesDePago: Boolean,
    val sesion: SesionEcu,
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others; work runs on the main
     * thread.
     */
    private val alcance = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // ── Estado reactivo de runtime ──
    var grabando by mutableStateOf(false)
    var avisoVersion by mutableStateOf<AvisoVersion?>(null)
    var manifiesto by mutableStateOf<Manifiesto?>(null)
    var rutaGrabacion: String? = null

    // Testigos calculados para la última definición .ini leída.
    var cacheTestigos: Pair<DefinicionIni, ListaTestigos>? = null

    // La tabla VE: la primera del análisis VE del .ini o, si no hay, la que guarda "veTable".
    fun tablaVe(): Tabla3D? {
        val definicion = sesion.definicion ?: return null
        val tablas = definicion.tablas
        // If the first VE analysis map is missing from the tables, the search falls through to the
        // name match.
        definicion.analisisVe?.mapa?.firstOrNull()?.let { nombre ->
            tablas[nombre]?.let { return it }
        }
        return tablas.values.firstOrNull { it.valores == "veTable" }
    }

    // Los ejes de la curva WUE siempre en °C.
    fun temperaturasWue(): DoubleArray {
        val valores = sesion.valores(curvasWue().canal)
        if (unidades.temperatura == Temperatura.F) {
            // Fahrenheit to Celsius conversion, e.g. 212 °F becomes (212 − 32) / 1.8 = 100 °C.
            return DoubleArray(valores.size) { (valores[it] - 32.0) / 1.8 }
        }
        return valores
    }

    fun testigos(): ListaTestigos? {
        val definicion = sesion.definicion ?: return null
        // The cache is keyed on object identity, so a new definition object recomputes the list
        // even if its content is equal.
        cacheTestigos?.let { (cacheada, lista) -> if (cacheada === definicion) return lista }
        val conocidos = Testigos.CONOCIDOS
        // (posición en CONOCIDOS, testigo): se ordenan como el catálogo.
        val reconocidos = ArrayList<Pair<Int, Testigo>>()
        val otros = ArrayList<Testigo>()
        var descartados = 0
        for (indicador in definicion.indicadores) {
            val condicion = indicador.condicion
            val fuente = condicion.fuente
            val variables = condicion.variables
            // An indicator whose condition uses any non-applicable variable is dropped and only
            // counted.
            if (variables.any { it in Testigos.NO_APLICAN }) {
                descartados++
                continue
            }
            // The first catalog entry whose variable appears in the condition wins, and its
            // position later sets the order.
            val indice = conocidos.indexOfFirst { it.variable in variables }
            if (indice < 0) {
                // Removing whitespace makes "a & b" and "a&b" produce the same id.
                val id = "ini:" + fuente.filterNot { it.isWhitespace() }
                val nombre = indicador.encendido.ifBlank { fuente.trim() }
                // Only the third color entry is read; a missing or unrecognised value falls back
                // to green.
                val color = when (indicador.colores.getOrNull(2)?.trim()?.lowercase(Locale.ROOT)) {
                    "red" -> ColorTestigo.ROJO
                    "yellow", "orange" -> ColorTestigo.AMBAR
                    else -> ColorTestigo.VERDE
                }
                otros.add(Testigo(id, nombre, GrupoTestigo.OTROS, color, indicador, null))
            } else {
                val conocido = conocidos[indice]
                // Un conocido aparece una sola vez aunque varios indicadores lo activen.
                if (reconocidos.any { it.second.id == conocido.id }) continue
                val activa = conocido.activa?.let { Ejes.de(it) }
                val testigo = Testigo(conocido.id, conocido.nombre, conocido.grupo, conocido.color, indicador, activa)
                reconocidos.add(indice to testigo)
            }
        }
        // Known warning lights come first in catalog order, whatever their order in the .ini, then
        // the rest in .ini order.
        val testigos = ListaTestigos(descartados, reconocidos.sortedBy { it.first }.map { it.second } + otros)
        cacheTestigos = definicion to testigos
        return testigos
    }

    // El último módulo emparejado, guardado como líneas: dirección, nombre, tipo y dispositivo.
    fun ultimoModulo(): Equipo? {
        val datos = plataforma.preferencia("conexion.ultimo")?.split('\n') ?: return null
        if (datos.size < 4) return null
        // Any blank line rejects the record, including lines after the fourth.
        if (datos.any { it.isBlank() }) return null
        // A type name that matches no TipoEquipo entry gives no module.
        val tipo = TipoEquipo.entries.firstOrNull { it.name == datos[2] } ?: return null
        return Equipo(
            datos[0],
            datos[1],
            "Emparejado · ${datos[0]}",
            tipo,
            true,
            datos[3],
        )
    }

    // ── Acciones ──────────────────────────────────────────────────────────
    fun usarManifiesto(m: Manifiesto) {
        manifiesto = m
        // Notices are only computed when payment links are enabled; "old" takes precedence over
        // "new".
        avisoVersion = if (enlacesDePago) {
            val app = m.app
            if (app != null) {
                val apkUrl = app.apkUrl ?: "https://descargas.example/app.apk"
                val minima = app.minima
                when {
                    Versiones.numeros("1.0.0") == null -> null
                    minima != null && Versiones.comparar("1.0.0", minima) < 0 ->
                        AvisoVersion.Vieja(app.version, apkUrl, app.notasEs)
                    Versiones.comparar("1.0.0", app.version) < 0 ->
                        AvisoVersion.Nueva(app.version, apkUrl, app.notasEs)
                    else -> null
                }
            } else null
        } else null
        // The local copy allows a smart cast of the mutable property.
        val equipo = equipo
        if (equipo != null && sesion.conectada) avisarFirmwareModulo(equipo)
    }

    // Los valores VE de la ECU como filas (eje Y) de columnas (eje X); lo que falte vale 0.
    fun veActual(tabla: Tabla3D): Array<DoubleArray> {
        val valores = sesion.valores(tabla.valores)
        val columnas = sesion.valores(tabla.binesX).size
        val filas = sesion.valores(tabla.binesY).size
        // The values are row-major: with 16 columns, row 2 column 3 reads index 2·16+3 = 35.
        return Array(filas) { fila ->
            DoubleArray(columnas) { columna -> valores.getOrElse(fila * columnas + columna) { 0.0 } }
        }
    }

    // Crea un vehículo nuevo con el .msq del mapa base guardado en su carpeta y lo activa.
    suspend fun vehiculoConMapa(base: MapaBase, nombre: String): Vehiculo? {
        val msq = msqDeMapa(base) ?: return null
        val vehiculo = nuevoVehiculo(nombre)
        // Example maps always use the same file name; otherwise the base's own file is used, or
        // its id plus ".msq".
        val archivo = if (base.ejemplo) "ejemplo.msq" else base.archivo ?: (base.id + ".msq")
        plataforma.guardar(vehiculo.carpeta("mapas"), archivo, msq)
        val conMapa = vehiculo.copy(
            notas = if (base.ejemplo) "Empezó con el mapa de EJEMPLO de la app (no es de TallerDemo)."
            else "Mapa base: " + base.titulo,
            mapa = archivo,
        )
        guardarVehiculo(conMapa)
        activarVehiculo(vehiculo.id)
        return conMapa
    }

    // Pasa la grabación al archivo; si falla, detiene la grabación y avisa.
    fun volcar(grabacion: Grabacion, ruta: String, final: Boolean): Boolean {
        // This catches exceptions from both pasarAlArchivo and anexar; with no error it returns
        // true immediately.
        val error = runCatching {
            grabacion.pasarAlArchivo(final) { texto -> plataforma.anexar(ruta, texto) }
        }.exceptionOrNull() ?: return true
        anotar(
            Nivel.ERROR, "registros",
            "No se pudo escribir el registro (¿teléfono sin espacio?): se detuvo la grabación", error,
        )
        // Recording is stopped before the notice is shown, so no further dumps go to this path.
        grabando = false
        rutaGrabacion = null
        avisar(
            "No hay espacio para seguir grabando: se detuvo el registro. Lo grabado hasta ahora quedó guardado.",
            NivelAviso.ADVERTENCIA,
        )
        return false
    }

    fun volverAAfinacion(equipo: Equipo, reconectar: Boolean) {
        // Live data is captured now, so the coroutine works with the values from the moment of the
        // call.
        val vivo: DatosVivos = sesion.vivo.value
        alcance.launch {
            retomarAfinacion(equipo, reconectar, vivo)
        }
    }
}
