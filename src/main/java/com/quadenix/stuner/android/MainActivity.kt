package com.quadenix.stuner.android

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.journeyapps.barcodescanner.ScanContract
import com.quadenix.stuner.app.AppSTuner
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.pantallas.emparejarConQr
import com.quadenix.stuner.app.ArchivoElegido
import com.quadenix.stuner.registros.Nivel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Tamaño máximo de un archivo elegido (50 MiB). */
private const val MAX_BYTES = 50L * 1024 * 1024

class MainActivity : ComponentActivity() {

    /** Estado de la app. */
    lateinit var app: EstadoApp

    /**
     * These live in the companion so the crash handler, installed once per process, always reaches
     * the state of the most recently created activity. The handler may run on any thread, which is
     * why estadoActual is volatile.
     */
    private companion object {
        /** Estado de la actividad viva, anotado por el manejador de cierres. */
        @Volatile
        var estadoActual: EstadoApp? = null
        /** El manejador de cierres se pone una sola vez por proceso. */
        var manejadorPuesto = false
    }

    /** Resultado pendiente del selector de archivos. */
    var eleccion: CompletableDeferred<ArchivoElegido?>? = null
    /** Resultado pendiente del lector QR. */
    var lecturaQr: CompletableDeferred<String?>? = null
    /** Resultado pendiente del diálogo de permisos. */
    var permisos: CompletableDeferred<Boolean>? = null

    /** Lanzadores de permisos, selector de documentos y lector QR. */
    val pedir = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { resultado ->
        val concedidos = resultado.isNotEmpty() && resultado.values.all { it }
        // A cancelled dialog returns an empty map, which counts as denied. The callback only has
        // an effect if some request left a deferred pending.
        permisos?.complete(concedidos)
    }
    /**
     * The picked URI is ignored unless a caller has set eleccion and is waiting for it.
     */
    val abrirDocumento = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        eleccion?.let { esperado ->
            if (uri == null) {
                esperado.complete(null)
            } else {
                // If the query throws, returns no cursor or finds no row, the fallback uses the
                // URI's last path segment as the name and -1 as the size, meaning unknown.
                val info = runCatching {
                    contentResolver.query(
                        uri,
                        arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
                        null,
                        null,
                        null,
                    )?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            // The column indexes follow the projection order: 0 is the display
                            // name and 1 is the size. A null size becomes -1.
                            cursor.getString(0) to
                                if (cursor.isNull(1)) -1L else cursor.getLong(1)
                        } else {
                            null
                        }
                    }
                }.getOrNull() ?: ((uri.lastPathSegment ?: "archivo") to -1L)
                // The provider may report a null display name.
                val nombre = info.first ?: "archivo"
                // Only a reported size above the limit is rejected. For example, 60 MiB completes
                // with null, while an unknown size of -1 passes and the stream is read in full.
                if (info.second > MAX_BYTES) {
                    esperado.complete(null)
                } else {
                    // An open or read failure, or a null stream, completes with null, the same
                    // result as cancelling.
                    val archivo = runCatching {
                        contentResolver.openInputStream(uri)?.use {
                            ArchivoElegido(nombre, it.readBytes())
                        }
                    }.getOrNull()
                    esperado.complete(archivo)
                }
            }
        }
    }
    /**
     * contents is null when the scan is cancelled.
     */
    val lectorQr = registerForActivityResult(ScanContract()) { resultado ->
        lecturaQr?.complete(resultado.contents)
    }

    /** Abre los enlaces stuner://bt para emparejar con el contenido del QR. */
    fun abrirEnlace(intent: Intent?) {
        val data = intent?.data ?: return
        if (data.scheme == "stuner" && data.host == "bt") {
            // Clearing the URI on the intent means a later call with the same intent returns
            // early.
            intent.data = null
            emparejarConQr(app, data.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Because the state is tied to lifecycleScope, its coroutines end with this activity
        // instance.
        app = EstadoApp(PlataformaAndroid(this), lifecycleScope)
        // Un cierre por excepción no capturada queda anotado antes de pasar al manejador anterior.
        estadoActual = app
        // The flag survives activity recreation within the process, so the handler chain does not
        // grow. Each onCreate still updates estadoActual so crashes are logged to the newest
        // state.
        if (!manejadorPuesto) {
            manejadorPuesto = true
            val anterior = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { hilo, error ->
                runCatching { estadoActual?.anotar(Nivel.CIERRE, "app", "Cierre inesperado en ${hilo.name}", error) }
                // Passing the error to the previous handler keeps the default crash behaviour
                // after the error has been logged.
                anterior?.uncaughtException(hilo, error)
            }
        }

        // Atrás manda la app al fondo en vez de cerrarla, así la sesión sigue abierta.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                moveTaskToBack(true)
            }
        })

        setContent {
            val estado = app.estado
            val actualizando = app.actualizando
            // The effect restarts whenever the session state or the updating flag changes.
            LaunchedEffect(estado.value, actualizando) {
                mantenerPantallaEncendida(actualizando, this@MainActivity, estado)
            }
            AppSTuner(this@MainActivity)
        }

        // This handles a link in the launching intent, and onNewIntent handles later ones.
        abrirEnlace(intent)
    }

    override fun onDestroy() {
        if (isFinishing) {
            // lifecycleScope is cancelled at destroy, so the disconnect runs in a separate scope
            // that outlives the activity. It runs only when finishing, not on recreation.
            CoroutineScope(SupervisorJob() + Dispatchers.Main).launch { app.desconectar() }
        }
        // The identity check leaves a newer instance's state in place.
        if (estadoActual === app) estadoActual = null
        val plataforma = app.plataforma as? PlataformaAndroid
        if (plataforma != null) {
            // This unhooks the back watcher and clears the notifications tied to this platform.
            plataforma.vigilarAtras(null)
            (plataforma.barra as NotificacionesAndroid).limpiar()
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        abrirEnlace(intent)
    }

    override fun onStart() {
        super.onStart()
        app.cambiarALaVista(true)
    }

    override fun onStop() {
        app.cambiarALaVista(false)
        super.onStop()
    }

    suspend fun pedirPermisoNotificaciones(): Boolean {
        // Below API 33 there is no runtime permission, so the result is simply whether
        // notifications are enabled.
        if (Build.VERSION.SDK_INT < 33) return NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) return true
        // Any earlier pending request is completed with false so its caller is not left waiting.
        // The result is then re-checked rather than taken from the callback.
        CompletableDeferred<Boolean>().also { espera ->
            permisos?.complete(false)
            permisos = espera
            pedir.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
        }.await()
        return ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    }

    suspend fun pedirPermisoUbicacion(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) return true
        CompletableDeferred<Boolean>().also { espera ->
            permisos?.complete(false)
            permisos = espera
            pedir.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }.await()
        // The result is true only if fine location is granted; coarse alone gives false.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    suspend fun pedirPermisosBluetooth(): Boolean {
        // From API 31, Bluetooth needs the connect and scan permissions; on older versions,
        // scanning needs fine location instead.
        val pedidos = if (Build.VERSION.SDK_INT >= 31) {
            arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (pedidos.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) return true
        // Unlike the other two requests, this returns the callback's value directly, which is true
        // only if every requested permission was granted.
        return CompletableDeferred<Boolean>().also { espera ->
            permisos?.complete(false)
            permisos = espera
            pedir.launch(pedidos)
        }.await()
    }
}
