package com.quadenix.stuner.vehiculos

/**
 * Quién creó un respaldo automático. La [clave] va en el nombre del archivo (sin `~`); el
 * [texto] es la nota del respaldo y lo que se muestra.
 */
enum class OrigenRespaldo(val clave: String, val texto: String) {
    AL_CONECTAR("conectar", "Respaldo al conectar"),
    ANTES_DE_CARGAR_MAPA("antes-de-cargar", "Respaldo antes de cargar un mapa"),
    ANTES_DE_QUEMAR("antes-de-quemar", "Respaldo antes de quemar"),
}
