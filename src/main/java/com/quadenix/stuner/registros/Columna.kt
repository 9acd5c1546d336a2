package com.quadenix.stuner.registros

/** Una columna del registro: el canal cableado que la alimenta + cómo se nombra y se imprime. */
data class Columna(val canal: String, val titulo: String, val unidades: String, val decimales: Int)
