/*
 * Four-constant enum; ordinals follow declaration order, SOLTO 0 through OTRO 3.
 */
package com.quadenix.stuner.app.pantallas;

public enum Dedo { SOLTO, MOVIO, DOS, OTRO }
