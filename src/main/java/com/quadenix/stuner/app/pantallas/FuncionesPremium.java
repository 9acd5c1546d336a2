package com.quadenix.stuner.app.pantallas;

import com.quadenix.stuner.app.Destino$AutoAfinacion;
import com.quadenix.stuner.app.Destino$Categoria;
import com.quadenix.stuner.app.Destino$MapasBase;
import com.quadenix.stuner.app.Destino$MedidorGps;
import com.quadenix.stuner.app.Destino$MisMapas;
import com.quadenix.stuner.app.tema.Paletas;

import java.util.List;

import kotlin.ResultKt;

/**
 * Static catalog of five features, each with its palette color and destination.
 */
public abstract class FuncionesPremium {
    public static final FuncionVisible AFINAR = new FuncionVisible("Afinar los mapas",
            "Combustible, encendido, arranque, turbo y todo el .ini: cambiar y quemar",
            Paletas.azul.b, new Destino$Categoria("combustible"));

    public static final FuncionVisible AUTOAFINACION = new FuncionVisible("Autoafinación",
            "La VE y el calentamiento se ajustan solos con la sonda de banda ancha",
            Paletas.turq.b, Destino$AutoAfinacion.INSTANCE);

    public static final FuncionVisible MEDIDOR_GPS = new FuncionVisible("Medidor GPS",
            "0-100, 60 pies, 1/8 y 1/4 de milla, con historial y una imagen para compartir",
            Paletas.cian.b, Destino$MedidorGps.INSTANCE);

    public static final FuncionVisible MAPAS_BASE = new FuncionVisible("Mapas base",
            "Mapas de arranque de motores conocidos, listos para cargar",
            Paletas.violeta.b, Destino$MapasBase.INSTANCE);

    public static final FuncionVisible MIS_MAPAS = new FuncionVisible("Mis mapas",
            "Varios mapas guardados por carro y cambiarlos con un toque",
            Paletas.naranja.b, Destino$MisMapas.INSTANCE);

    /**
     * Must stay below the five fields. Static fields initialise in declaration order, so moving
     * this line up would fill the list with nulls.
     */
    public static final List todas = ResultKt.listOf(new FuncionVisible[]{AFINAR, AUTOAFINACION, MEDIDOR_GPS, MAPAS_BASE, MIS_MAPAS});
}
