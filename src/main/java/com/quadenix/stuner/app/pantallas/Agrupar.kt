package com.quadenix.stuner.app.pantallas

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

/** Las rpm (o cualquier número entero) con los miles separados: 8000 → «8.000». */
fun agrupar(valor: Double): String {
    val simbolos = DecimalFormatSymbols().apply { groupingSeparator = '.' }
    return DecimalFormat("#,##0", simbolos).format(Math.round(valor))
}
