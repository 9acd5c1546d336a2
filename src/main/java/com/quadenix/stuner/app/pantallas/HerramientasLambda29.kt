package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.Para

// Envía el reporte por WhatsApp y luego ejecuta la acción de cierre.
private fun reportePorWhatsApp(app: EstadoApp, alTerminar: () -> Unit): () -> Unit = {
    app.enviarReporte(Para.WhatsApp("50600000000"))
    alTerminar()
}

// Envía el reporte por correo y luego ejecuta la acción de cierre.
private fun reportePorCorreo(app: EstadoApp, alTerminar: () -> Unit): () -> Unit = {
    app.enviarReporte(Para.Correo())
    alTerminar()
}
