package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.Ajuste
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.ini.Curva
import com.quadenix.stuner.ini.DefinicionIni
import com.quadenix.stuner.ini.Dialogo
import com.quadenix.stuner.ini.Tabla3D

/** Un ajuste y a dónde lleva, con su estado resuelto. */
internal data class Entrada(
    val ajuste: Ajuste,
    val destino: Destino,
    val habilitada: Boolean,
    val tipo: String
)

/**
 * La [Entrada] de un [ajuste] de una categoría: las herramientas (`@registros`, `@alertas`,
 * `@respaldos`, la autoafinación, las calibraciones, el registrador de dientes y la prueba de
 * salidas) van directo a su pantalla; lo demás es un diálogo, una tabla o una curva del
 * [ini]. Lo que el INI no tiene (o sin INI) queda apagado.
 */
internal fun entradaDe(ini: DefinicionIni?, ajuste: Ajuste): Entrada {
    when (ajuste.destino) {
        "@registros" -> return Entrada(ajuste, Destino.Registros, true, "")
        "@alertas" -> return Entrada(ajuste, Destino.Alertas, true, "")
        "@respaldos" -> return Entrada(ajuste, Destino.Respaldos, true, "")
        "@autoafinacion" -> return Entrada(ajuste, Destino.AutoAfinacion, true, "")
        "@autoafinacion-calentamiento" -> return Entrada(ajuste, Destino.AutoCalentamiento, true, "")
        "@calibrar-afr" -> return Entrada(ajuste, Destino.CalAfr, true, "")
        "@calibrar-temperatura-motor" -> return Entrada(ajuste, Destino.CalTemperatura(0), true, "")
        "@calibrar-temperatura-aire" -> return Entrada(ajuste, Destino.CalTemperatura(1), true, "")
        "@calibrar-tps" -> return Entrada(ajuste, Destino.Tps, true, "")
        "@dientes" -> return Entrada(ajuste, Destino.Dientes, true, "")
        "@salidas" -> return Entrada(ajuste, Destino.Salidas, true, "")
    }
    return when (val d = ini?.destino(ajuste.destino)) {
        is Dialogo -> Entrada(ajuste, Destino.Dialogo(d.nombre, ajuste.titulo), true, "Ajustes")
        is Tabla3D -> Entrada(ajuste, Destino.Tabla(d.id), true, "Tabla")
        is Curva -> Entrada(ajuste, Destino.Curva(d.id), true, "Curva")
        else -> Entrada(ajuste, Destino.Dialogo(ajuste.destino, ajuste.titulo), false, "")
    }
}
