/*
 * Plain three-constant enum with no fields or methods.
 */
package com.quadenix.stuner.ini;

public enum OrigenIni {
    INCLUIDO,
    ARCHIVO,
    SITIO
}
