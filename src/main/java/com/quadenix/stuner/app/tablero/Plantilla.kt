package com.quadenix.stuner.app.tablero

/** Plantilla de una página del tablero: su título y qué muestra. */
enum class Plantilla(val titulo: String, val detalle: String) {
    CALLE("Calle", "Ocho datos del motor para el día a día"),
    TURBO("Turbo", "Boost y mezcla en grande"),
    PISTA("Pista", "Pocos datos grandes, con sus picos"),
    DINAMOMETRO("Dinamómetro", "Doce datos para medir en el banco"),
}
