package com.quadenix.stuner.ecu

object VariablesPc {
    /** Valores de variables guardados; sin indicarlo, quedan marcados como en crudo. */
    data class Guardadas(val valores: Map<String, Any?>, val enCrudo: Boolean) {
        /**
         * The one-argument form sets enCrudo to true, so values count as raw.
         */
        constructor(valores: Map<String, Any?>) : this(valores, true)
    }
}
