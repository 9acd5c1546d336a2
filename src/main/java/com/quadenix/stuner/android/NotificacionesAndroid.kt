package com.quadenix.stuner.android

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.quadenix.stuner.avisos.NivelAviso
import com.quadenix.stuner.avisos.Notificacion

/**
 * Los avisos en la barra del sistema: un canal por gravedad y uno para la vigía en segundo
 * plano. Tocar un aviso vuelve a la app.
 */
class NotificacionesAndroid(private val contexto: Context) {

    val gestor: NotificationManagerCompat = NotificationManagerCompat.from(contexto)

    /** ¿El sistema deja mostrar avisos de la app? */
    fun permitidas(): Boolean = gestor.areNotificationsEnabled()

    fun crearCanales() {
        if (Build.VERSION.SDK_INT < 26) return
        val canales = listOf(
            NotificationChannel(CANAL_PELIGRO, "Peligro", NotificationManager.IMPORTANCE_HIGH),
            NotificationChannel(CANAL_AVISOS, "Avisos", NotificationManager.IMPORTANCE_DEFAULT),
            NotificationChannel(CANAL_INFO, "Información", NotificationManager.IMPORTANCE_LOW),
            NotificationChannel(CANAL_VIGIA, "Vigía en segundo plano", NotificationManager.IMPORTANCE_MIN),
        )
        // El sonido y la vibración los pone el timbre de la app, no el canal.
        canales.forEach { it.setSound(null, null); it.enableVibration(false) }
        gestor.createNotificationChannels(canales)
    }

    private fun volverALaApp(): PendingIntent? =
        contexto.packageManager.getLaunchIntentForPackage(contexto.packageName)?.let { intento ->
            PendingIntent.getActivity(
                contexto, 0, intento.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        }

    /** La notificación del sistema para [n]. */
    fun construir(n: Notificacion): Notification {
        val canal = when (n.nivel) {
            NivelAviso.PELIGRO -> CANAL_PELIGRO
            NivelAviso.ADVERTENCIA -> CANAL_AVISOS
            else -> CANAL_INFO
        }
        val texto = listOfNotNull(n.texto, n.cuidado).joinToString("\n")
        return NotificationCompat.Builder(contexto, canal)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle(n.titulo)
            .setContentText(n.texto)
            .setStyle(NotificationCompat.BigTextStyle().bigText(texto))
            .setOnlyAlertOnce(!n.alertar)
            .setPriority(if (n.nivel == NivelAviso.PELIGRO) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(volverALaApp())
            .setAutoCancel(true)
            .build()
    }

    /** Muestra ([toque]) o quita (`null`) el aviso fijo de la vigía en segundo plano. */
    @SuppressLint("MissingPermission")
    fun vigia(toque: String?) {
        if (toque == null) {
            gestor.cancel(ETIQUETA_VIGIA, 1)
            return
        }
        if (!permitidas()) return
        crearCanales()
        val n = NotificationCompat.Builder(contexto, CANAL_VIGIA)
            .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
            .setContentTitle(toque)
            .setOngoing(true)
            .setContentIntent(volverALaApp())
            .build()
        runCatching { gestor.notify(ETIQUETA_VIGIA, 1, n) }
    }

    /** Quita todos los avisos de la app (al cerrarse la actividad). */
    fun limpiar() {
        gestor.cancelAll()
    }

    companion object {
        const val CANAL_PELIGRO = "peligro"
        const val CANAL_AVISOS = "avisos"
        const val CANAL_INFO = "info"
        const val CANAL_VIGIA = "vigia"
        const val ETIQUETA_VIGIA = "vigia"
    }
}
