package com.quadenix.stuner.app.pantallas

/** Nombres en español de los canales del tablero; los que no están se ven con su nombre del .ini. */
val NOMBRES_CANALES: Map<String, String> = mapOf(
    "rpm" to "RPM",
    "map" to "MAP",
    "afr" to "AFR",
    "afr2" to "AFR 2",
    "afrTarget" to "AFR objetivo",
    "tps" to "TPS",
    "coolant" to "Temp. del motor",
    "iat" to "Temp. del aire",
    "batteryVoltage" to "Batería",
    "advance" to "Avance",
    "VE1" to "VE",
    "pulseWidth" to "Inyección",
    "dutyCycle" to "Duty de inyección",
    "vss" to "Velocidad",
    "gear" to "Marcha",
    "baro" to "Barómetro",
    "egoCorrection" to "Corrección O2",
    "warmupEnrich" to "Enriq. en frío",
    "accelEnrich" to "Enriq. por acelerador",
    "oilPressure" to "Presión de aceite",
    "fuelPressure" to "Presión de combustible",
    "dwell" to "Dwell",
)
