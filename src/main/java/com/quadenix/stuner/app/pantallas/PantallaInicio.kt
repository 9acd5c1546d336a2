package com.quadenix.stuner.app.pantallas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quadenix.stuner.app.Categoria
import com.quadenix.stuner.app.Categorias
import com.quadenix.stuner.app.Destino
import com.quadenix.stuner.app.EstadoApp
import com.quadenix.stuner.app.iconos.IconoCategoria
import com.quadenix.stuner.app.iconos.IconoLinea
import com.quadenix.stuner.app.tema.Aviso
import com.quadenix.stuner.app.tema.BotonInclinado
import com.quadenix.stuner.app.tema.BotonSecundario
import com.quadenix.stuner.app.tema.Fila
import com.quadenix.stuner.app.tema.LocalColores
import com.quadenix.stuner.app.tema.Marca
import com.quadenix.stuner.app.tema.Paletas
import com.quadenix.stuner.app.tema.Pestanas
import com.quadenix.stuner.app.tema.cuerpo
import com.quadenix.stuner.app.tema.disp
import com.quadenix.stuner.app.tema.it
import com.quadenix.stuner.app.tema.panel
import com.quadenix.stuner.cuenta.FuncionPremium
import com.quadenix.stuner.cuenta.PermisoAfinar
import com.quadenix.stuner.ecu.EstadoSesion
import com.quadenix.stuner.ini.Tabla3D

/**
 * Inicio: la portada de la ECU. Arriba la cabeza (ECU, último respaldo, cambios sin quemar),
 * las acciones, el medidor GPS y el mapa por temas; en modo dashboard, la vista del dashboard
 * en lugar de las acciones y los temas.
 */
@Composable
fun PantallaInicio(app: EstadoApp) {
    val estado by app.sesion.estado.collectAsState()
    // Solo lectura (dashboard): el puerto de la ECU no deja afinar.
    val tablero = (estado as? EstadoSesion.Conectada)?.soloDatos == true
    val pendiente = app.sesion.pendiente.collectAsState()
    Pantalla(app, Pestanas.INICIO) {
        Desplazable(espacio = 12.dp) {
            Cabeza(app, pendiente.value.cuantos)
            if (app.ecuSinVehiculo) {
                Fila("¿De qué vehículo es esta ECU?",
                    "Asígnala para guardar sus respaldos y registros juntos", Paletas.verde.b,
                    onClick = { app.ir(Destino.Vehiculos) })
            }
            // Archivo abierto sin ECU conectada: quemar guarda en el archivo.
            val archivo: String? = app.archivoAbierto.takeIf { it.isNotEmpty() }
            if (archivo != null) {
                Aviso("Estás afinando «" + archivo + "» sin ECU. «Quemar» lo guarda en el archivo.",
                    Marca.ambar, titulo = "Mapa sin ECU")
            }
            // With tablero set, InicioTablero replaces the actions, GPS block, category row and
            // tiles.
            if (tablero) {
                InicioTablero(app)
            } else {
                Acciones(app)
                // Bloque del medidor según la opción de MaquetaPremium.
                val bloqueado = estadoPremium(app).bloqueado
                Fila("Medidor GPS", "0-100, 60 pies, 1/8 y 1/4 de milla, con historial", Paletas.cian.b,
                    onClick = {
                        // Only a PermisoAfinar.No result blocks the meter. Any other result opens it
                        // directly.
                        val bloqueo: PermisoAfinar.No? = (app.permisoPremium(FuncionPremium.MEDIDOR_GPS) as? PermisoAfinar.No)
                        if (bloqueo == null) app.ir(Destino.MedidorGps) else app.pestana(Destino.Premium)
                    },
                    premium = bloqueado)
                val definicion = app.sesion.definicion
                // Fila con las dos primeras categorías en grande.
                val primeras = Categorias.todas.take(2)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)) {
                    for (categoria in primeras) {
                        val tablas = definicion?.tablas
                        // tabla is null whenever no definition is loaded.
                        val tabla: Tabla3D? = if (tablas != null) tablas[categoria.tablaPrincipal ?: ""] else null
                        // Weight 1 with fill makes the large tiles share the row width equally.
                        BaldosaGrande(app, categoria, tabla, Modifier.weight(1f, true))
                    }
                }
                // Wide screens get as many columns as fit. Others get Baldosas in 3 columns.
                if (app.anchoTablet) {
                    BoxWithConstraints(Modifier.fillMaxWidth()) {
                        Baldosas(app, (maxWidth / 180.dp).toInt().coerceAtLeast(3))
                    }
                } else {
                    Baldosas(app, 3)
                }
            }
        }
    }
}

/**
 * La cabeza del Inicio: qué ECU está conectada, cuándo fue el último respaldo y, con
 * [cuantos] cambios en RAM, el enlace a Quemar.
 */
@Composable
fun Cabeza(app: EstadoApp, cuantos: Int) {
    val c = LocalColores.current
    Column(Modifier.fillMaxWidth().padding(top = 4.dp)) {
        Text(app.nombreEcu, style = disp(26.sp))
        Text(
            app.ultimoRespaldo?.let { "Último respaldo: $it" } ?: "Sin respaldos todavía",
            style = cuerpo(12.5.sp, color = c.tenue),
        )
        if (cuantos > 0) {
            Text(
                if (cuantos == 1) "1 cambio sin quemar" else "$cuantos cambios sin quemar",
                style = cuerpo(13.sp, FontWeight.Bold, Marca.ambar),
                modifier = Modifier.padding(top = 4.dp).clickable { app.pestana(Destino.Quemar) },
            )
        }
    }
}

/**
 * «Guardar mapa» y, a su lado, los íconos que abren el dashboard, los registros y la
 * búsqueda en todo el .ini.
 */
@Composable
fun Acciones(app: EstadoApp) {
    val c = LocalColores.current
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        BotonInclinado("GUARDAR MAPA", Marca.azul, Modifier.weight(1f)) {
            app.avisar(if (app.guardarRespaldo("") != null) "Mapa guardado en Respaldos" else "No se pudo guardar", null)
        }
        for ((icono, accion) in listOf<Pair<String, () -> Unit>>(
            "tablero" to { app.pestana(Destino.Tablero) },
            "registros" to { app.pestana(Destino.Registros) },
            "buscar" to { app.ir(Destino.TodoIni) },
        )) {
            IconoLinea(icono, 26.dp, c.textoSuave,
                Modifier.panel(10.dp).clickable(onClick = accion).padding(12.dp))
        }
    }
}

/**
 * En modo dashboard la ECU solo se lee: el Inicio lleva al dashboard y explica cómo volver a
 * afinar.
 */
@Composable
fun InicioTablero(app: EstadoApp) {
    val c = LocalColores.current
    Column(Modifier.fillMaxWidth().panel(14.dp).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Modo dashboard", style = it(19.sp))
        Text("La ECU se lee: dashboard, alertas y registros. No se cambia nada en la ECU.",
            style = cuerpo(13.sp, color = c.textoSuave))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            BotonInclinado("ABRIR EL DASHBOARD", Marca.azul, Modifier.weight(1f)) { app.pestana(Destino.Tablero) }
            BotonSecundario("¿Afinar?", Modifier.weight(1f), altura = 50.dp) { explicarTablero(app, app.sesion.motivoDatos) }
        }
    }
}

/** Una de las dos categorías grandes, con su mapa chico si la definición trae la tabla. */
@Composable
fun BaldosaGrande(app: EstadoApp, categoria: Categoria, tabla: Tabla3D?, modifier: Modifier) {
    val c = LocalColores.current
    val p = categoria.paleta
    Column(
        modifier.panel(14.dp).clickable { InicioLambda10(app, categoria, 0)() }.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        IconoCategoria(categoria.icono, 40.dp, p.b, p.l, p.d, c.tenue)
        Text(categoria.nombre, style = it(17.sp))
        Text(categoria.detalle, style = cuerpo(12.sp, color = c.tenue), maxLines = 2)
        if (tabla != null) {
            // Se vuelven a leer con cada cambio de valores (la revisión).
            val revision by app.sesion.revision.collectAsState()
            val (ejeX, ejeY, valores) = remember(revision, tabla) { listOf(tabla.binesX, tabla.binesY, tabla.valores).map(app.sesion::valores) }
            if (ejeX.isNotEmpty() && ejeY.isNotEmpty() && valores.size >= ejeX.size * ejeY.size) {
                Canvas(
                    Modifier.fillMaxWidth().height(64.dp),
                    MiniMapaDibujo(6, 8, ejeX, ejeY, valores, valores.max(), valores.min(), tabla, app.sesion.vivo.collectAsState()),
                )
            }
        }
    }
}

/** Las demás categorías, de [columnas] en fondo. */
@Composable
fun Baldosas(app: EstadoApp, columnas: Int) {
    val c = LocalColores.current
    val resto = Categorias.todas.drop(2)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        for (fila in resto.chunked(columnas)) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                for (categoria in fila) {
                    val p = categoria.paleta
                    Column(
                        Modifier.weight(1f).panel(12.dp).clickable { InicioLambda10(app, categoria, 1)() }
                            .padding(horizontal = 10.dp, vertical = 12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        IconoCategoria(categoria.icono, 34.dp, p.b, p.l, p.d, c.tenue)
                        Spacer(Modifier.height(6.dp))
                        Text(categoria.nombre, style = cuerpo(12.5.sp, FontWeight.SemiBold, c.texto), maxLines = 2)
                    }
                }
                // La última fila incompleta deja su hueco para que las baldosas no se estiren.
                repeat(columnas - fila.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
