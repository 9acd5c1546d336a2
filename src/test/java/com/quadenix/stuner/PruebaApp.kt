package com.quadenix.stuner

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager

/**
 * Robolectric parses the manifest's <provider>s but never creates them, as a device does before
 * Application.onCreate; androidx.startup and Compose Multiplatform resources need them.
 */
class PruebaApp : Application() {
    override fun onCreate() {
        AlmacenLlavesPrueba.instalar()
        @Suppress("DEPRECATION")
        val providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        for (info in providers) {
            (Class.forName(info.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(this, info)
        }
        super.onCreate()
    }
}
