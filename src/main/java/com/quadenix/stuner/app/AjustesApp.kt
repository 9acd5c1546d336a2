package com.quadenix.stuner.app

/**
 * De dónde saca [com.quadenix.stuner.ini.BibliotecaIni] los ajustes del INI que valen ahora
 * (los símbolos de `#if`: unidades elegidas, procesador de la ECU).
 */
fun interface AjustesApp {
    fun ajustes(): Map<String, Boolean>
}
