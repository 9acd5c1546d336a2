package com.quadenix.stuner.ini;

/**
 * Una "constant" del INI ya resuelta: página, offset, tamaño y tipo.
 */
public abstract class Constante {
    /**
     * Only pages above zero count as in the ECU, so page 0 or a negative page means a PC-side
     * value.
     */
    public final boolean getEnEcu() {
        return getPagina() > 0;
    }

    /** Si el dato debe aparecer y persistirse en el `.msq`. */
    public boolean getGuardarEnMsq() {
        // Default keeps every constant in the .msq; subclasses override to leave one out.
        return true;
    }

    public abstract String getNombre();

    /** Página de ECU donde vive el dato, o 0 si es una variable del PC. */
    public abstract int getPagina();

    /** Offset dentro de la página. */
    public abstract int getPosicion();

    public abstract int getTamano();

    public abstract TipoDato getTipo();
}
