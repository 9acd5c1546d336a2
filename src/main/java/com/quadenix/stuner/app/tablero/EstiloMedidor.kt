package com.quadenix.stuner.app.tablero

/** Cómo se dibuja el medidor grande; el orden es el de `Medidores.kt` (aguja, anillo, barra, número, gráfica). */
enum class EstiloMedidor(val texto: String) {
    AGUJA("Aguja"),
    ANILLO("Anillo"),
    BARRA("Barra"),
    NUMERO("Número"),
    GRAFICA("Gráfica"),
}
