/*
 * Holds one shared sample MapaBase, built at class load, whose text describes simulated ECU test
 * values not meant for an engine.
 */
package com.quadenix.stuner.mapas;

public abstract class IndiceMapas {

    public static final MapaBase EJEMPLO = new MapaBase("ejemplo-202501", "Ejemplo · no es un mapa de NorteMotor", "Mapa de ejemplo de la app", "speeduino 202501", null, true, "Valores de prueba de la ECU simulada para conocer la app. No lo cargues en un motor.", "app");
}
