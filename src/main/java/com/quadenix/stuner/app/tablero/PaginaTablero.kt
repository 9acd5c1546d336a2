package com.quadenix.stuner.app.tablero

/** Página del tablero: una plantilla con sus casillas y un medidor grande opcional. */
data class PaginaTablero(
    val id: String,
    val plantilla: Plantilla,
    val nombre: String = plantilla.titulo,
    val casillas: List<String>,
    val grande: MedidorGrande? = null,
)
