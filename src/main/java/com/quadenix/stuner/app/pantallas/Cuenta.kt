/*
 * Shows the account screen from the account's state flow. Activa shows the name, the mail, and the
 * refresh and sign-out buttons, and any other state shows the login form. Four remembered states
 * hold the typed mail, the password, the busy flag and the error text. ENTRAR hands those same
 * holders to a coroutine on app.alcance. The premium summary and the store button come from
 * estadoPremium, and the list under «Qué es libre» comes from FUNCIONES.
 */
package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.EstadoAppEnviarActivacion2
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.Cabecera
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Seccion
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.cuenta.EstadoCuenta
import kotlinx.coroutines.launch

/**
 * Pantalla de la cuenta del sitio: sin sesión, el correo, la contraseña y ENTRAR; con
 * sesión, quién es, su estado de ST Premium, «Actualizar» y «Cerrar sesión». Abajo, qué es
 * libre y qué es ST Premium.
 */
@Composable
fun PantallaCuenta(app: EstadoApp) {
    val cuenta = app.cuenta
    // Collecting the flow makes the screen recompose on every account state change, so signing in
    // or out swaps the login form and the account block without navigating.
    val estado by cuenta.estado.collectAsState()
    val colores = LocalColores.current
    val premium = estadoPremium(app)
    // remember keeps the typed text across recompositions only while this screen stays in the
    // composition, so leaving the screen starts the form empty.
    val usuario = remember { mutableStateOf("") }
    val clave = remember { mutableStateOf("") }
    val cargando = remember { mutableStateOf(false) }
    val mensajeError = remember { mutableStateOf("") }
    Pantalla(app) {
        Cabecera("Cuenta", "ST Premium y tus módulos", onAtras = { app.atras() }) { AyudaCabecera(app, "cuenta") }
        Desplazable(espacio = 10.dp) {
            Column(
                Modifier.fillMaxWidth().panel(radio = 16.dp).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(premium.titulo, style = it(19.sp))
                Text(premium.detalle, style = cuerpo(13.sp, color = colores.textoSuave))
                when (val e = estado) {
                    is EstadoCuenta.Activa -> {
                        Text(e.nombre, style = cuerpo(15.sp, FontWeight.SemiBold))
                        Text(e.correo, style = cuerpo(13.sp, color = colores.tenue))
                        BotonSecundario("ACTUALIZAR", Modifier.fillMaxWidth(), altura = 44.dp) {
                            // Both buttons launch on app.alcance, not on a scope created by this
                            // composable.
                            app.alcance.launch { cuenta.actualizar() }
                        }
                        BotonSecundario("CERRAR SESIÓN", Modifier.fillMaxWidth(), altura = 44.dp) {
                            // olvidarModulosCuenta runs only after salir returns, in the same
                            // coroutine, so if salir throws the modules are not forgotten.
                            app.alcance.launch { cuenta.salir(); app.olvidarModulosCuenta() }
                        }
                    }
                    else -> {
                        // Bloqueada and Cerrada show their motivo above the form, and any other
                        // non-active state shows just the form.
                        if (e is EstadoCuenta.Bloqueada) Aviso(e.motivo, Marca.ambar)
                        if (e is EstadoCuenta.Cerrada) Aviso(e.motivo, Marca.ambar)
                        OutlinedTextField(
                            usuario.value, { usuario.value = it }, Modifier.fillMaxWidth(),
                            label = { Text("Correo") }, singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        )
                        OutlinedTextField(
                            clave.value, { clave.value = it }, Modifier.fillMaxWidth(),
                            label = { Text("Contraseña") }, singleLine = true,
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        )
                        // The red box appears only while mensajeError holds text, so clearing it
                        // on each press hides the last failure.
                        if (mensajeError.value.isNotEmpty()) Aviso(mensajeError.value, Marca.rojo)
                        // Enabled only when not busy, the mail is not blank and the password is
                        // not empty: a mail of three spaces keeps it off, but a password of a
                        // single space turns it on.
                        BotonInclinado(
                            if (cargando.value) "ENTRANDO…" else "ENTRAR", Marca.azul, Modifier.fillMaxWidth(),
                            altura = 48.dp,
                            habilitado = !cargando.value && usuario.value.isNotBlank() && clave.value.isNotEmpty(),
                        ) {
                            // Setting cargando before the launch disables the button and shows
                            // ENTRANDO… at once, so a second tap can't start another sign-in while
                            // the first runs.
                            cargando.value = true
                            mensajeError.value = ""
                            // The block gets the MutableState holders, not their current strings,
                            // so any value it sets on cargando or mensajeError shows on this
                            // screen.
                            app.alcance.launch(block = EstadoAppEnviarActivacion2(app, usuario, clave, cargando, mensajeError))
                        }
                    }
                }
                // Con ST Premium bloqueado y enlaces de pago, el desbloqueo es en la tienda.
                if (premium.bloqueado && app.enlacesDePago) {
                    // Shown in any account state, as long as estadoPremium reports bloqueado and
                    // app.enlacesDePago is true.
                    BotonInclinado("DESBLOQUEAR EN TIENDA.EXAMPLE", Marca.rojoST, Modifier.fillMaxWidth(), altura = 46.dp) {
                        app.plataforma.abrirEnlace("https://tienda.example/premium")
                    }
                }
            }
            // This row sits outside the panel, so it shows whether or not the user is signed in.
            Fila("Mis módulos", "Activación y garantía de tus MINI BT", Paletas.violeta.b, onClick = { app.ir(Destino.MisModulos) })
            Seccion("Qué es libre y qué es ST Premium", Marca.azul)
            Text(
                "Libre: el dashboard, los registros, el diagnóstico, calibrar los sensores y probar salidas.",
                style = cuerpo(13.sp, color = colores.textoSuave),
            )
            FUNCIONES.forEach { f ->
                Text(f.titulo, style = cuerpo(14.sp, FontWeight.SemiBold))
                Text(f.detalle, style = cuerpo(12.5.sp, color = colores.tenue))
            }
        }
    }
}
