package com.quadenix.stuner.registros

/** Una disparada en curso: las `columnas` (orden+unidades+decimales) y las filas pendientes de
 *  pasar al archivo. */
internal class Grabacion(
    val columnas: List<Columna>,
    val firma: String,
    val fecha: String,
) {
    val _filas = ArrayList<DoubleArray>()   // cada fila = un valor por columna
    /** Las filas que siguen en memoria, para verlas. */
    val filas: List<DoubleArray> get() = _filas
    /** Marcas del usuario: (índice de fila absoluto, etiqueta). */
    val marcas = ArrayList<Pair<Int, String>>()
    /** Inicio de la disparada en ms; -1 mientras no se conozca. */
    var inicioMs = -1L
    var anteriores = 0              // filas ya sacadas a disco (el índice real de la fila k es anteriores+k)
    var escritas = 0                // cursor absoluto: filas ≥ escritas siguen en memoria por escribir

    /**
     * MSL header: quoted signature, quoted capture date, then tab-separated titles and units, one
     * line each.
     */
    fun encabezadoMsl(): String = buildString {
        append("\"").append(firma).append("\"\n")
        append("\"Capture Date: ").append(fecha).append("\"\n")
        append(columnas.joinToString("\t") { it.titulo }).append('\n')
        append(columnas.joinToString("\t") { it.unidades }).append('\n')
    }

    /** Pasa al archivo las filas que sigan en memoria sin escribir. Con `alCerrar` también salen
     *  las marcas que quedan después de la última fila. */
    fun pasarAlArchivo(alCerrar: Boolean, escribir: (String) -> Unit) {
        val total = anteriores + _filas.size
        var paEscribir = escritas
        val sb = StringBuilder()
        // Cada marca va en su propia línea ("MARK NNN - etiqueta"), justo encima de la fila con su
        // índice; las que caen después de la última fila esperan al cierre.
        var mIndice = this.marcas.indexOfFirst { it.first >= paEscribir }.let { if (it < 0) this.marcas.size else it }
        fun marca() {
            // Mark numbers are 1-based positions in the mark list, padded to width 3, e.g. " 12".
            sb.append("MARK ").append((mIndice + 1).toString().padStart(3))
                .append(" - ").append(marcas[mIndice].second).append('\n')
            mIndice++
        }
        while (paEscribir < total) {
            while (mIndice < marcas.size && marcas[mIndice].first == paEscribir) marca()
            // Relies on escritas ≥ anteriores; otherwise the index goes negative.
            val fila = _filas[paEscribir - anteriores]
            sb.append(fila.indices.joinToString("\t") { i -> numero(fila[i], columnas[i].decimales) }).append('\n')
            paEscribir++
        }
        // Al cerrar salen también las marcas posteriores a la última fila.
        if (alCerrar) while (mIndice < marcas.size) marca()
        if (sb.isNotEmpty()) escribir(sb.toString())
        escritas = total
        // En memoria quedan a lo sumo 15.000 filas; las que salen ya están escritas.
        if (_filas.size > 15_000) {
            val salen = _filas.size - 15_000
            _filas.subList(0, salen).clear()
            anteriores += salen
        }
    }

}

/** Formatea un número con la cantidad dada de decimales; vacío si es NaN. */
fun numero(valor: Double, decimales: Int): String {
    if (valor.isNaN()) {
        return ""
    }
    if (decimales <= 0) {
        // rint rounds halves to even, so 2.5 gives "2".
        return Math.rint(valor).toLong().toString()
    }
    val escala = Math.pow(10.0, decimales.toDouble())
    val redondeado = Math.rint(valor * escala) / escala
    val entero = Math.abs(redondeado).toLong()
    // The fraction comes from the absolute value, so the sign is printed once and leading zeros
    // are restored. 3.05 with 2 decimals gives "3.05".
    val fraccion = Math.rint((Math.abs(redondeado) - entero) * escala).toLong().toString().padStart(decimales, '0')
    // A value that rounds to zero loses its sign: -0.001 with 2 decimals gives -0.0, which is not
    // below zero, so the result is "0.00".
    val signo = if (redondeado < 0.0) "-" else ""
    return "$signo$entero.$fraccion"
}
