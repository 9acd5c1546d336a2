package com.quadenix.stuner.ini

/** Página del ECU: tamaño y comandos de lectura, escritura, CRC y quemado de su memoria. */
data class PaginaIni(
    val numero: Int,
    val tamano: Int,
    val identificador: String,
    val lectura: String,
    val escritura: String,
    val crc: String,
    val quemado: String
)
