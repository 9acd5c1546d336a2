/*
 * A closed set of results: five fixed objects plus Error. The @JvmOverloads constructor lets Java
 * callers omit sinCorreo, which then defaults to false.
 */
package com.quadenix.stuner.modulo

sealed class ResultadoReenvio {
    data object Enviado : ResultadoReenvio()
    data object YaConfirmado : ResultadoReenvio()
    data object SinSesion : ResultadoReenvio()
    data object SinSenal : ResultadoReenvio()
    data object Demasiados : ResultadoReenvio()
    data class Error @JvmOverloads constructor(val mensaje: String, val sinCorreo: Boolean = false) : ResultadoReenvio()
}
