package com.quadenix.stuner.app.pantallas

import android.graphics.Bitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import com.quadenix.stuner.android.PlataformaAndroid
import com.quadenix.stuner.app.EstadoApp
import java.io.ByteArrayOutputStream

/** Deja de leer el GPS del medidor al salir de sus pantallas; lo medido se queda. */
fun EstadoApp.soltarLecturas() {
    trabajoMedidor?.cancel()
    trabajoMedidor = null
}

/** Guarda la tarjeta de la pasada como PNG y la comparte con otra app. */
fun EstadoApp.compartirTarjeta(imagen: ImageBitmap) {
    val bytes = ByteArrayOutputStream().also { imagen.asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    val ruta = plataforma.guardarBytes("pasadas", "tarjeta_" + PlataformaAndroid.fechaArchivo() + ".png", bytes)
    plataforma.enviar(ruta, "image/png", "Mi pasada medida con STuner")
}

/** [textoVelocidad] como la llaman los avisos de carro en movimiento. */
fun EstadoApp.textoVelocidad(porHora: Double): String = textoVelocidad(this, porHora)
