/*
 * Declares the five premium features offered to the user, each as a FuncionVisible with a title, a
 * one-line description, a colour taken from a palette's b value as a Long, and the Destino it
 * opens; todas gathers them in declaration order.
 */
package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.tema.Paletas

object FuncionesPremium {
    /**
     * Unlike the other four entries, AFINAR opens the "combustible" category rather than a screen
     * of its own.
     */
    @JvmField val AFINAR = FuncionVisible("Afinar los mapas",
            "Combustible, encendido, arranque, turbo y todo el .ini: cambiar y quemar",
            Paletas.azul.b.value.toLong(), Destino.Categoria("combustible"))

    @JvmField val AUTOAFINACION = FuncionVisible("Autoafinación",
            "La VE y el calentamiento se ajustan solos con la sonda de banda ancha",
            Paletas.turq.b.value.toLong(), Destino.AutoAfinacion)

    @JvmField val MEDIDOR_GPS = FuncionVisible("Medidor GPS",
            "0-100, 60 pies, 1/8 y 1/4 de milla, con historial y una imagen para compartir",
            Paletas.cian.b.value.toLong(), Destino.MedidorGps)

    @JvmField val MAPAS_BASE = FuncionVisible("Mapas base",
            "Mapas de arranque de motores conocidos, listos para cargar",
            Paletas.violeta.b.value.toLong(), Destino.MapasBase)

    @JvmField val MIS_MAPAS = FuncionVisible("Mis mapas",
            "Varios mapas guardados por carro y cambiarlos con un toque",
            Paletas.naranja.b.value.toLong(), Destino.MisMapas)

    /**
     * Must stay below the five fields. Fields initialise in declaration order, so moving
     * this line up would fill the list with nulls.
     */
    @JvmField val todas: List<FuncionVisible> = listOf(AFINAR, AUTOAFINACION, MEDIDOR_GPS, MAPAS_BASE, MIS_MAPAS)
}
