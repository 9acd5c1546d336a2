/*
 * Describes one dashboard indicator: its id, name, group, colour, indicator definition and an
 * expression. encendido evaluates the indicator's condition against a live ContextoEcu.
 */
package com.quadenix.stuner.tablero;

import com.quadenix.stuner.ecu.ContextoEcu;
import com.quadenix.stuner.ini.Expresion;
import com.quadenix.stuner.ini.Indicador;

/**
 * Un testigo del tablero.
 */
public final class Testigo {
    public final String id;
    public final String nombre;
    public final GrupoTestigo grupo;
    public final ColorTestigo color;
    public final Indicador indicador;
    public final Expresion activa;
    
    public Testigo(String id, String nombre, GrupoTestigo grupo, ColorTestigo color, Indicador indicador,
            Expresion activa) {
        this.id = id;
        this.nombre = nombre;
        this.grupo = grupo;
        this.color = color;
        this.indicador = indicador;
        this.activa = activa;
    }
    
    /**
     * Si la condición del indicador se cumple ahora; un error al evaluarla cuenta como apagado.
     */
    public final boolean encendido(ContextoEcu ecu) {
        Object resultado;
        try {
            // Any Throwable raised while evaluating, including errors as well as exceptions, is
            // turned into false. As a result, a condition that cannot be evaluated shows the light
            // as off instead of propagating the failure to the caller.
            resultado = ecu.cumple(indicador.condicion);
        } catch (Throwable e) {
            resultado = Boolean.FALSE;
        }
        // The result of cumple is cast to Boolean, so it must be a Boolean value.
        return (Boolean) resultado;
    }
}
