package com.quadenix.stuner.cuenta

import com.quadenix.stuner.modulo.HardwareModulo

/** Manifiesto de versiones: la app y sus módulos. */
data class Manifiesto(val app: VersionApp?, val modulos: Map<String, HardwareModulo?>)
