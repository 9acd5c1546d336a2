package com.quadenix.stuner.app

import com.quadenix.stuner.ecu.DatosVivos
import com.quadenix.stuner.medidor.MedidorDesempeno

/** Pasa al medidor las rpm de la lectura en vivo [datos] (el caso 1 de [EstadoAppMedidorCollector]). */
internal suspend fun MedidorDesempeno.alimentarConVivo(datos: DatosVivos?) =
    EstadoAppMedidorCollector(this, 1).emit(datos)
