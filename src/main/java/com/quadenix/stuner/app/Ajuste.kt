/*
 * Holds an immutable destino and titulo, plus a detalle that may be null.
 */
package com.quadenix.stuner.app

data class Ajuste(
    val destino: String,
    val titulo: String,
    val detalle: String?,
)
