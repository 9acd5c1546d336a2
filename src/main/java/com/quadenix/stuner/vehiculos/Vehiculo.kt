package com.quadenix.stuner.vehiculos

/**
 * Un auto guardado en el teléfono.
 *
 * Los archivos de un auto viven dentro de su propia carpeta
 * (vehiculos/<id>/).
 */
data class Vehiculo(
    val id: String,
    val nombre: String,
    val notas: String,
    val serie: String,
    val firma: String?,
    val versionFirmware: String?,
    /** Id del equipo con el que se guardó el auto. */
    val equipo: String?,
    /** Nombre legible del equipo. */
    val equipoNombre: String?,
    /** Taller para pedir repuestos. */
    val taller: Taller?,
    /** Archivo de mapa, si el auto lo tiene. */
    val mapa: String?,
    val creado: String
) {
    /** Archivo que cuelga del auto, dentro de su carpeta. */
    fun carpeta(nombre: String): String = "vehiculos/$id/$nombre"
}
