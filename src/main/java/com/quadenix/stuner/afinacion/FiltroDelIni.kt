package com.quadenix.stuner.afinacion

import com.quadenix.stuner.ini.FiltroAnalisis

/**
 * Descarte causado por un [FiltroAnalisis] del INI. El texto se resume en
 * una sola línea tomada de [NOMBRES_FILTROS] según el nombre del filtro;
 * si no hay entrada o no produce texto, se usa [FiltroAnalisis.etiqueta].
 */
internal data class FiltroDelIni(val filtro: FiltroAnalisis) : Descarte {
    /**
     * Falls back to etiqueta when no entry exists for the name or it returns null.
     */
    override val texto: String
        get() = NOMBRES_FILTROS[filtro.nombre]?.invoke(filtro) ?: filtro.etiqueta
}
