package com.quadenix.stuner.app

import com.quadenix.stuner.app.tema.Paleta

/**
 * Una categoría de Ajustes: su nombre, su ícono, su color, la línea de detalle
 * y los ajustes que agrupa. [tablaPrincipal] puede ser `null`.
 */
data class Categoria(
    val id: String,
    val nombre: String,
    val icono: String,
    val paleta: Paleta,
    val detalle: String,
    val ajustes: List<Ajuste>,
    val tablaPrincipal: String?,
)
