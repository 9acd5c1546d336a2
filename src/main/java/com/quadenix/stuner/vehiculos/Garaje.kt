/*
 * Loads the list of cars and the id of the active one from `vehiculos.json` when it is
 * constructed, and keeps both in memory. Changes made through asignarEquipo update the list and
 * then call guardar, which serializes the whole list plus the active id again. Both the list and
 * activo are public and mutable, so a caller that edits them directly has to call guardar itself
 * for the change to be kept.
 */
package com.quadenix.stuner.vehiculos

import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.datos.Json
import java.io.File
import kotlin.random.Random

/**
 * El garaje: los autos guardados en el teléfono y cuál es el activo, en `vehiculos.json`.
 * Al crearse lee lo que quedó guardado.
 */
class Garaje(private val plataforma: PlataformaAndroid) {

    /** Los autos, en el orden en que se guardaron. */
    val vehiculos = ArrayList<Vehiculo>()

    /** Id del auto activo; null si no hay. */
    var activo: String? = null

    /** Azar para los códigos de autos nuevos. */
    val azar: Random = Random.Default

    init {
        val texto = PlataformaAndroid.leer(File(plataforma.contexto.filesDir, "vehiculos.json").path)
        // If leerONulo gives null, every ?. chain below collapses: the loop does not run and
        // activo stays null, so the garage starts empty.
        val raiz = Json.leerONulo(texto)
        for (v in raiz?.get("vehiculos")?.lista.orEmpty()) {
            // An entry with no text id is skipped whole, and none of its other fields are read.
            val id = v["id"]?.texto ?: continue
            // A workshop is kept only if it has a name; a missing whatsapp becomes an empty text.
            val taller = v["taller"]?.let { t -> t["nombre"]?.texto?.let { Taller(it, t["whatsapp"]?.texto ?: "") } }
            // Missing nombre, notas, serie and creado become empty texts; firma, versionFirmware,
            // equipo, equipoNombre and mapa stay null. The arguments are positional, so their
            // order must match Vehiculo's constructor.
            vehiculos.add(
                Vehiculo(
                    id, v["nombre"]?.texto ?: "", v["notas"]?.texto ?: "", v["serie"]?.texto ?: "",
                    v["firma"]?.texto, v["versionFirmware"]?.texto, v["equipo"]?.texto, v["equipoNombre"]?.texto,
                    taller, v["mapa"]?.texto, v["creado"]?.texto ?: "",
                )
            )
        }
        // A stored active id is kept only if some loaded car has it; an entry skipped for lacking
        // an id cannot be active.
        activo = raiz?.get("activo")?.texto?.takeIf { id -> vehiculos.any { it.id == id } }
    }

    /**
     * Gives the device to car id and detaches it from every other car. For example, if A holds X
     * and B holds nothing, calling it with B and X leaves A with no device and B with X. A null
     * firma or versionFirmware keeps the car's current value. id becomes active even if no car has
     * it.
     */
    fun asignarEquipo(
        id: String,
        equipo: String,
        equipoNombre: String,
        firma: String?,
        versionFirmware: String?
    ) {
        val vehiculos = this.vehiculos
        var i = 0
        for (vehiculo in vehiculos) {
            val actualizado = if (vehiculo.id == id) {
                vehiculo.copy(
                    firma = firma ?: vehiculo.firma,
                    versionFirmware = versionFirmware ?: vehiculo.versionFirmware,
                    equipo = equipo,
                    equipoNombre = equipoNombre
                )
            } else if (vehiculo.equipo == equipo) {
                // El equipo pasa a este vehículo: se suelta del anterior
                vehiculo.copy(equipo = null, equipoNombre = null)
            } else {
                vehiculo
            }
            // ArrayList.set does not count as a structural change, so replacing elements while
            // iterating does not trip the for-each iterator.
            vehiculos[i] = actualizado
            i++
        }
        this.activo = id
        guardar()
    }

    /**
     * Looked up on every read, so it is null whenever activo is null or names no car in the list.
     */
    val vehiculoActivo: Vehiculo?
        get() = this.vehiculos.firstOrNull { it.id == activo }

    /**
     * Writes the same keys that init reads, so a save followed by a load keeps every field. The
     * version key is written, but the loader does not check it.
     */
    fun guardar() {
        val vehiculos = this.vehiculos
        val lista = vehiculos.map { vehiculo ->
            val taller = vehiculo.taller
            Json.de(mapOf(
                Pair("id", vehiculo.id),
                Pair("nombre", vehiculo.nombre),
                Pair("notas", vehiculo.notas),
                Pair("serie", vehiculo.serie),
                Pair("firma", vehiculo.firma),
                Pair("versionFirmware", vehiculo.versionFirmware),
                Pair("equipo", vehiculo.equipo),
                Pair("equipoNombre", vehiculo.equipoNombre),
                Pair(
                    "taller",
                    if (taller != null) {
                        Json.de(mapOf(Pair("nombre", taller.nombre), Pair("whatsapp", taller.whatsapp)))
                    } else {
                        null
                    }
                ),
                Pair("mapa", vehiculo.mapa),
                Pair("creado", vehiculo.creado)
            ))
        }
        val pares = arrayOf<Pair<String, Any?>>(
            Pair("version", 1),
            Pair("activo", this.activo),
            Pair("vehiculos", lista)
        )
        val json: Json = Json.Objeto(pares.associate { it.first to Json.de(it.second) })
        val texto = json.escribir()
        plataforma.guardar("", "vehiculos.json", texto)
    }

    /**
     * Returns the first match; after asignarEquipo, only one car holds that device.
     */
    fun porEquipo(equipo: String): Vehiculo? =
        this.vehiculos.firstOrNull { it.equipo == equipo }
}
