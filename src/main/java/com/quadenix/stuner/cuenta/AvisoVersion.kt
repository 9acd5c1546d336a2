package com.quadenix.stuner.cuenta

/** Aviso de versión de la app: hay una versión nueva o la instalada es vieja. */
sealed class AvisoVersion {
    /**
     * Same fields as Vieja; only the subclass tells the two cases apart.
     */
    data class Nueva(val version: String, val url: String, val notas: String?) : AvisoVersion()
    data class Vieja(val version: String, val url: String, val notas: String?) : AvisoVersion()
}
