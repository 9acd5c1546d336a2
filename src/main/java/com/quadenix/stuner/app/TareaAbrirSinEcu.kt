package com.quadenix.stuner.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer
import com.quadenix.stuner.android.PlataformaAndroid
import kotlinx.coroutines.CoroutineScope
import java.io.ByteArrayOutputStream
import kotlin.coroutines.Continuation

/**
 * Saca la tarjeta grabada en [capa] como PNG, la guarda en las pasadas del vehículo y pasa su
 * ruta a [accion]. [continuacion] es la del bloque compilado: siempre llega nula.
 */
internal fun TareaAbrirSinEcu(
    app: EstadoApp,
    capa: GraphicsLayer,
    accion: (String) -> Any?,
    continuacion: Continuation<Unit>?,
): suspend CoroutineScope.() -> Unit = {
    val bytes = ByteArrayOutputStream().also { capa.toImageBitmap().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    val ruta = app.plataforma.guardarBytes(app.carpeta("pasadas"), "tarjeta_" + PlataformaAndroid.fechaArchivo() + ".png", bytes)
    if (ruta != null) accion(ruta)
}
