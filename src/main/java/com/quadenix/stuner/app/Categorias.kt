/*
 * Holds a fixed, ordered table of eight home-screen categories. Each category gives an id, a
 * title, an icon name, a colour palette from Paletas, a subtitle, its list of Ajuste entries, and
 * a last argument naming a main table or null. An Ajuste gives a destination, a title and an
 * optional description. Nothing here is computed or changed at run time.
 */
package com.quadenix.stuner.app

import com.quadenix.stuner.app.tema.Paletas

/**
 * Las categorías del Inicio, en su orden: las dos primeras van como baldosas grandes con su
 * tabla principal; las demás, en la rejilla. Cada [Ajuste.destino] es el nombre de una tabla o
 * de un diálogo del INI, o una herramienta (`@registros`, `@alertas`, `@respaldos`, las de
 * [com.quadenix.stuner.app.pantallas.entradaDe]) que se abre directo.
 */
object Categorias {
    /**
     * Only the first two entries pass a non-null last argument ("veTable1Tbl" and "sparkTbl"), and
     * each of those is also the destination of that category's first Ajuste. Moving another
     * category to the front would give a big tile with no main table. Destinations starting with
     * "@" are tool names, not INI tables.
     */
    val todas: List<Categoria> = listOf(
        Categoria(
            "combustible", "Combustible", "inyector", Paletas.azul, "VE y AFR objetivo",
            listOf(Ajuste("veTable1Tbl", "Tabla VE", "Cuánto combustible en cada punto"),
                Ajuste("afrTable1Tbl", "AFR objetivo", "La mezcla que busca la ECU"),
                Ajuste("@autoafinacion", "Autoafinación de VE", "La VE se ajusta sola con la sonda de banda ancha"),
                Ajuste("@autoafinacion-calentamiento", "Autoafinación del calentamiento", "La curva WUE mientras el motor se calienta")),
            "veTable1Tbl",
        ),
        Categoria(
            "encendido", "Encendido", "bujia", Paletas.naranja, "Avance de chispa",
            listOf(Ajuste("sparkTbl", "Avance", "Grados de avance por rpm y carga")),
            "sparkTbl",
        ),
        Categoria(
            "arranque", "Arranque y ralentí", "arranque", Paletas.verde, "Constantes del motor",
            listOf(Ajuste("engine_constants", "Constantes del motor", null)), null,
        ),
        Categoria(
            "sensores", "Sensores", "sensor", Paletas.cian, "Calibración y lecturas",
            listOf(Ajuste("@calibrar-afr", "Sonda de banda ancha", "Calibración del AFR"),
                Ajuste("@calibrar-temperatura-motor", "Temperatura del motor", "Calibración del sensor"),
                Ajuste("@calibrar-temperatura-aire", "Temperatura del aire", "Calibración del sensor"),
                Ajuste("@calibrar-tps", "Sensor del acelerador", "Calibración del TPS")), null,
        ),
        Categoria(
            "diagnostico", "Diagnóstico", "osciloscopio", Paletas.lima, "Trigger y salidas",
            listOf(Ajuste("@dientes", "Registrador de dientes", "Señal del trigger"),
                Ajuste("@salidas", "Prueba de salidas", "Inyectores y bobinas, uno por uno")), null,
        ),
        Categoria("registros", "Registros", "registros", Paletas.violeta, "Grabaciones del motor",
            listOf(Ajuste("@registros", "Registros", null)), null),
        Categoria("alertas", "Alertas", "alerta", Paletas.rojo, "Avisos del motor",
            listOf(Ajuste("@alertas", "Alertas", null)), null),
        Categoria("respaldos", "Respaldos", "respaldo", Paletas.pizarra, "Copias del mapa",
            listOf(Ajuste("@respaldos", "Respaldos", null)), null),
    )
}
