package com.quadenix.stuner.ecu

/** Predicado para esperar el quemado sin cola sobre los datos vivos.
 *  Deja de esperar si la conexión cambió, o si llegaron datos vivos con contador
 *  mayor que [desdeB] y sin la bandera "burnPending".
 */
internal fun predicadoQuemarSinCola(
    ecu: SesionEcu,
    conexion: Long, // conexión vigente al iniciar el quemado
    desdeB: Long,   // contador leído al iniciar — terminar cuando lo supere
): suspend (DatosVivos?) -> Boolean =
    {
        ecu.conexion != conexion ||   // conexión cambiada: no seguir esperando
        run {
            val vivos = it
            // A null reading keeps waiting. Only a counter strictly above desdeB ends it, so the
            // reading taken at the start never counts.
            vivos != null &&
                vivos.numero > desdeB &&
                // mientras la ECU marque burnPending, el quemado no ha terminado
                !vivos.bandera("burnPending")
        }
    }
