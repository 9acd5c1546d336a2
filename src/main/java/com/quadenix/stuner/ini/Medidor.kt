package com.quadenix.stuner.ini

/**
 * Un medidor ligado a un canal: título, unidades, rango (mínimo/máximo), umbrales de
 * alerta y peligro y cantidad de decimales del valor y de la escala.
 */
data class Medidor(
    val nombre: String,
    val canal: String,
    val titulo: Etiqueta,
    val unidades: Etiqueta,
    val minimo: Magnitud,
    val maximo: Magnitud,
    val peligroBajo: Magnitud,
    val alertaBaja: Magnitud,
    val alertaAlta: Magnitud,
    val peligroAlto: Magnitud,
    val decimalesValor: Int,
    val decimalesEscala: Int,
    val categoria: String?
)
