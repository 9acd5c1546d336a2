package com.quadenix.stuner.cuenta

/** Manifiesto de versiones: la app y sus módulos. */
data class Manifiesto(val app: VersionApp?, val modulos: Map<String, ModuloManifest?>)
