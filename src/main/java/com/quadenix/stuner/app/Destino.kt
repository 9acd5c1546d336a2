package com.quadenix.stuner.app

import com.quadenix.stuner.app.Categoria as CategoriaDeAjustes

/**
 * Una pantalla de la app, tal como se guarda en la pila de navegación (`EstadoApp.pila`).
 * Compara por valor: `ir` no apila dos veces el mismo destino seguido y el cambio de
 * pantalla anima según el destino.
 */
sealed interface Destino {
    data object Inicio : Destino
    data object Tablero : Destino
    data object Registros : Destino
    data object Quemar : Destino
    data object Premium : Destino
    data object TuEcu : Destino
    data object Conectar : Destino
    data object Ajustes : Destino
    /** La lista de ajustes de una [CategoriaDeAjustes] por su id. */
    data class Categoria(val id: String) : Destino
    /** Un menú del INI por su nombre. */
    data class MenuIni(val nombre: String) : Destino
    data object TodoIni : Destino
    /** Una tabla del INI; [mapa3d] la abre en la vista 3D. */
    data class Tabla(val id: String, val mapa3d: Boolean = false) : Destino
    data class Curva(val id: String) : Destino
    /** Un diálogo del INI por su [nombre], con [titulo] de cabecera. */
    data class Dialogo(val nombre: String, val titulo: String) : Destino
    data object Salidas : Destino
    data object Dientes : Destino
    data object Tps : Destino
    data object CalAfr : Destino
    /** La calibración del sensor de temperatura [parametro] (0 refrigerante, 1 aire). */
    data class CalTemperatura(val parametro: Int) : Destino
    data object Respaldos : Destino
    data object MisMapas : Destino
    data object MapasBase : Destino
    data object MedidorGps : Destino
    data object GpsResultado : Destino
    data object GpsTarjeta : Destino
    data object GpsHistorial : Destino
    /** El visor de un registro por su ruta. */
    data class Visor(val ruta: String) : Destino
    data object Vehiculos : Destino
    data class Vehiculo(val id: String) : Destino
    data object Cuenta : Destino
    data class ActualizarModulo(val equipo: Equipo) : Destino
    data class PedidoModulo(val serie: String) : Destino
    data object MisModulos : Destino
    /** El probador de la OTA del módulo (solo en la versión de banco). */
    data class ProbadorOta(val equipo: Equipo) : Destino
    data object PaginasTablero : Destino
    data object ShiftLight : Destino
    data object TestigosEcu : Destino
    data object Enlace : Destino
    data object Alertas : Destino
    data object AutoAfinacion : Destino
    data object AutoCalentamiento : Destino
    /** Los umbrales de la autoafinación (`EstadoApp.abrirFiltros`). */
    data object Filtros : Destino
}
