package com.quadenix.stuner.ecu

/** Bytes de una página que cambiaron: de [inicio] (incluido) a [fin] (excluido). */
data class Cambio(val pagina: Int, val inicio: Int, val fin: Int)

/** Un cambio que hizo la persona, para deshacerlo: los bytes que la página tenía antes. */
class CambioUsuario(val pagina: Int, val inicio: Int, val antes: ByteArray)
