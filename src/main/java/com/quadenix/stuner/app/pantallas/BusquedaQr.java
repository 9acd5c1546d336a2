package com.quadenix.stuner.app.pantallas;

/**
 * Base of the search states Buscando, NoEsta and Error; it carries no data itself.
 */
public abstract class BusquedaQr {
}
