package com.quadenix.stuner.afinacion;

/** Una razón por la que el afinador automático tiró una lectura. */
public interface Descarte {

    /** Texto del motivo, para mostrarlo. */
    String getTexto();
}
