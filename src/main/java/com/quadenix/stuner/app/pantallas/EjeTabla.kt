package com.quadenix.stuner.app.pantallas

import com.quadenix.stuner.app.CambiarEjeBloque
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.ecu.Ejes
import com.quadenix.stuner.ini.Tabla3D
import kotlinx.coroutines.launch

/** Eje de una tabla 3D. */
class EjeTabla(
    val t: Tabla3D,
    val eje: Int,
    val vista: VistaPresion,
    val unidad: String,
    val xs: DoubleArray,
    val ys: DoubleArray,
    val zs: DoubleArray,
    val paso: Double,
    val dec: Int,
    val minimo: Double,
    val maximo: Double
) {
    /**
     * Axis 0 is X; any other value selects Y.
     */
    val puntos: DoubleArray get() = if (eje == 0) xs else ys

    /** Vuelca el eje nuevo sobre la tabla conservando la Z. */
    fun aplicar(app: EstadoApp, deNuevo: DoubleArray, seguir: Boolean) {
        // Reinterpola la Z vieja sobre los puntos nuevos del eje.
        val zNueva = if (!seguir) null else {
            // One cell per new axis point times the other axis length, e.g. eje 0 with 4 new X and
            // 3 Y gives 12.
            val v = DoubleArray(deNuevo.size * (if (eje == 0) ys.size else xs.size))
            for (i in v.indices) {
                // Flat index i maps to new point i % size and other-axis point i / size, so the
                // new axis varies fastest.
                v[i] = Ejes.tabla(xs, ys, zs,
                    if (eje == 0) deNuevo[i % deNuevo.size] else xs[i % xs.size],
                    if (eje == 0) ys[i / deNuevo.size] else deNuevo[i / xs.size])
            }
            v.indices.associateWith { v[it] }
        }
        val binesVal = if (eje == 0) t.binesX else t.binesY
        val binesSal = deNuevo.indices.associateWith { deNuevo[it] }
        val valorSal = if (zNueva == null) null else t.valores
        // Checked after interpolating; when it fails nothing is launched.
        if (!app.puedeCambiar(false)) return
        app.alcance.launch(
            block = CambiarEjeBloque(app, binesVal, binesSal, valorSal, zNueva, app.sesion.conexion) { exitosa ->
                app.ejeEnCurso = false
                if (exitosa) {
                    // La sesión ya guarda en su copia lo escrito: solo se avisa.
                    app.avisar("Eje de ${t.titulo} reemplazado")
                } else app.avisar("El eje no alcanzó a escribirse: revisa el cable y volvé a tocarlo")
            }
        )
    }
}
