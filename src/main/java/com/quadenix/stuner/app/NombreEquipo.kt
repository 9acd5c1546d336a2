package com.quadenix.stuner.app

/**
 * El nombre del equipo para la vigía en segundo plano, o `null` si no
 * aplica. Un nombre en blanco se muestra como "tu ECU".
 */
class NombreEquipo(private val app: EstadoApp) {
	operator fun invoke(enCamino: Boolean, bobeda: Pair<Triple<Boolean, *, Equipo?>, Boolean>): String? {
		val (viento, pasada) = bobeda
		val (hay, _, activo) = viento
		// Without an active device, or when the first flag is false, there is no name.
		if (activo == null || !hay) return null
		// Needs background watching on the platform, plus either enCamino or pasada.
		if (!app.plataforma.vigiaAtras || (!enCamino && !pasada)) return null
		// Con un equipo de archivo no hay nombre que mostrar.
		if (activo.tipo == TipoEquipo.ARCHIVO) return null
		return activo.nombre.ifBlank { "tu ECU" }
	}
}
