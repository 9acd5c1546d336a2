package com.quadenix.stuner.app.pantallas

/** Una lectura con su nombre, texto y unidades. */
data class Lectura(val nombre: String, val texto: String, val unidades: String)
