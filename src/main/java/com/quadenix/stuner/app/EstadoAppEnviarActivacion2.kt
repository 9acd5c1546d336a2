/*
 * Signs in with the current user and password states as a suspend function object, then clears the
 * loading flag. Success wipes the password, shows a notice and reloads account modules; any
 * failure writes a message into the error state.
 */
package com.quadenix.stuner.app

import androidx.compose.runtime.MutableState
import com.quadenix.stuner.cuenta.ResultadoCuenta
import kotlinx.coroutines.CoroutineScope

class EstadoAppEnviarActivacion2(
    private val app: EstadoApp,
    private val usuario: MutableState<String>,
    private val clave: MutableState<String>,
    private val cargando: MutableState<Boolean>,
    private val mensajeError: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val cuenta = app.cuenta
    val textoUsuario = usuario.value
    val textoClave = clave.value
    val resultado = cuenta.entrar(textoUsuario, textoClave)
    // Reset before branching, so the loading flag ends false for every outcome.
    cargando.value = false
    when (resultado) {
      is ResultadoCuenta.Hecho -> {
        // Only cleared on success; after an error the password stays for retry.
        clave.value = ""
        app.avisar("Sesión iniciada", null)
        // Existing account modules are dropped before being refreshed.
        app.olvidarModulosCuenta()
        app.actualizarModulosCuenta()
      }
      is ResultadoCuenta.SinSenal -> {
        mensajeError.value = "Sin conexión a internet. Intenta cuando tengas señal."
      }
      is ResultadoCuenta.Error -> {
        mensajeError.value = resultado.mensaje
      }
    }
  }
}
