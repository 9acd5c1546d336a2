/*
 * Turns English text from the .ini into Spanish for display: labels, dropdown options, help text
 * and units. A label goes through es(), which first tries the hand-written frases map and then the
 * FRASES_INI map, each with the label as given and then without a trailing ':' or spaces. Only
 * after that does it try the numbered patterns of PATRONES_INI. Help text goes through ayuda() and
 * AYUDAS_INI, and units go through the two unidad() overloads; the second also resolves the
 * placeholder unit TEMP from the chosen Temperatura. Every lookup only reads fixed tables, so
 * calls can come in any order, and text that no table knows comes back unchanged.
 */
package com.quadenix.stuner.app

import com.quadenix.stuner.unidades.Temperatura

/** Las tablas de traducción del .ini (TextosIniEsKt), con sus tipos. */
@Suppress("UNCHECKED_CAST")
private val FRASES_INI = TextosIniEsKt.FRASES_INI as Map<String, String>

/**
 * Pairs of a full-match pattern and a Spanish template, read by es() in list order, so the first
 * pattern that matches wins. Each regex needs at least one capturing group, because es() reads
 * groupValues[1]. Each template holds the literal two characters $1 where that group's text goes.
 * The cast is unchecked because of type erasure: here only the List itself is checked, and
 * FRASES_INI above gets the same treatment for its Map. An element of the wrong type would not
 * fail at this line; it would fail later, inside es(), when the pair is taken apart.
 */
@Suppress("UNCHECKED_CAST")
private val PATRONES_INI = TextosIniEsKt.PATRONES_INI as List<Pair<Regex, String>>

/**
 * Textos visibles en espanol. Las etiquetas, ejes y opciones llegan en ingles y se traducen
 * al mostrarlas.
 *
 * Regla: si una etiqueta no esta en los mapas, se ve igual que antes (en ingles) y nunca se
 * deja un hueco vacio.
 */
object Textos {

    /** Traducciones exactas de etiquetas (ingles -> espanol). */
    val frases = mapOf(
        // Encendido/apagado
        "Off" to "Apagado", "On" to "Encendido",
        "Disabled" to "Desactivado", "Enabled" to "Activado",
        "Enable" to "Activar", "Disable" to "Desactivar",
        "Yes" to "Sí", "No" to "No",
        "None" to "Ninguno",
        // Polaridad y flancos
        "Normal" to "Normal", "Inverted" to "Invertido",
        "Board Default" to "El de la placa",
        "Rising" to "Subida", "Falling" to "Bajada", "Both" to "Ambos",
        // Posiciones y modos
        "Fixed" to "Fijo", "Relative" to "Relativo", "Relative " to "Relativo",
        "Simple" to "Simple", "Basic" to "Básico", "Advanced" to "Avanzado",
        "Low" to "Bajo", "High" to "Alto", "Wide Band" to "Banda ancha", "Narrow Band" to "Banda estrecha",
        // Motor
        "Even fire" to "Intervalos iguales (even fire)", "Odd fire" to "Intervalos desiguales (odd fire)",
        "Paired" to "Pareado",
        "Semi-Sequential" to "Semisecuencial", "Sequential" to "Secuencial",
        "Wasted Spark" to "Chispa perdida", "Wasted COP" to "Chispa perdida con bobinas individuales",
        "Single Channel" to "Un canal", "Port" to "Por puerto",
        "Throttle Body" to "Cuerpo de aceleración",
        // Motor: tiempos y carga
        "Four-stroke" to "Cuatro tiempos", "Two-stroke" to "Dos tiempos",
        "Spark Only" to "Solo encendido", "Fuel Only" to "Solo combustible",
        "Duty Cycle" to "Duty", "Open Loop" to "Lazo abierto",
        // Lazo, paginas y tablas
        "Closed loop" to "Lazo cerrado", "Closed Loop" to "Lazo cerrado",
        "Missing Tooth" to "Diente faltante",
        "Engine Constants" to "Constantes del motor", "Speeduino Board" to "Placa",
        "Oddfire Angles" to "Ángulos de encendido impar",
        "Injector Characteristics" to "Inyectores",
        "Trigger Setup" to "Disparo", "Trigger Settings" to "Disparo",
        "Launch Control" to "Control de launch", "Flat Shift" to "Flat shift",
        "Rev Limiters" to "Corte de RPM", "Engine Protection" to "Protección del motor",
        "Thermo Fan" to "Electroventilador", "Fuel Pump" to "Bomba de combustible",
        "Acceleration Enrichment" to "Enriquecimiento por aceleración",
        "Cranking Settings" to "Arranque", "Warmup Enrichment" to "Calentamiento",
        "Afterstart Enrichment (ASE)" to "Después de arrancar (ASE)", "Idle Control" to "Control de ralentí",
        "Spark Settings" to "Encendido", "Dwell settings" to "Dwell",
        "AFR/O2" to "Corrección O2", "VE Table" to "Tabla VE",
        "Spark Table" to "Tabla de avance", "Ignition Advance Table" to "Tabla de avance",
        "AFR Table" to "Tabla AFR", "AFR Target Table" to "AFR objetivo",
        "Fuel Table 2" to "Segunda tabla de combustible", "Second Ignition Advance Table" to "Segunda tabla de avance",
        "Warmup Enrichment (WUE) - Engine Temperature" to "Calentamiento (WUE) según temperatura del motor",
        "TPS based AE" to "Aceleración por TPS", "MAP based AE" to "Aceleración por MAP",
        "Dwell voltage correction" to "Dwell según voltaje", "Injector voltage correction" to "Inyector según voltaje",
        "Injector timing" to "Momento de inyección", "IAT density correction" to "Densidad del aire",
        "Baro fuel correction" to "Corrección barométrica", "Fuel temp correction" to "Temperatura del combustible",
        "IAT timing retard" to "Atraso por aire caliente", "Cold Advance" to "Avance en frío",
        "Idle Advance" to "Avance en ralentí", "Fan PWM Duty" to "Ventilador PWM",
        "IAC PWM Duty" to "Ralentí: duty PWM", "IAC PWM Cranking Duty" to "Ralentí: PWM al arrancar",
        "IAC Stepper Motor" to "Ralentí: motor paso a paso", "IAC Stepper Motor Cranking" to "Ralentí: pasos al arrancar",
        "Idle RPM Targets" to "Ralentí: RPM objetivo",
        "Rotary Trailing Split" to "Separación trailing (rotativo)", "Warmup Enrichment (WUE) Curve" to "Calentamiento (WUE)",
        "Cranking Enrichment Curve" to "Enriquecimiento al arrancar", "Priming Pulsewidth" to "Pulso de cebado",
        "ASE - Enrichment %" to "ASE: enriquecimiento", "ASE - Duration" to "ASE: duración",
        "Flex Fuel Adjustments" to "Flex fuel: combustible", "Flex Timing Advance" to "Flex fuel: avance",
        "Flex Boost Adjustments" to "Flex fuel: turbo", "Knock Window" to "Ventana de detonación",
        "Knock Window Duration" to "Duración de la ventana de detonación",
        "Oil Pressure Protection" to "Protección por presión de aceite", "Coolant Temperature Protection" to "Protección por temperatura del motor",
        "Tooth Logger" to "Dientes", "Composite Logger" to "Compuesto",
        "Composite Logger 2nd Cam" to "Árbol 2", "Composite Logger Both cams" to "2 árboles",
        // Ejes, gráficas y unidades largas
        "AE Graph" to "Gráfica de AE", "Fuel Pressure (PSI)" to "Presión de combustible (PSI)",
        "Oil Pressure (PSI)" to "Presión de aceite (PSI)", "Fuel Pressure (BAR)" to "Presión de combustible (bar)",
        "Oil Pressure (BAR)" to "Presión de aceite (bar)", "Fuel Pressure" to "Presión de combustible",
        "Oil Pressure" to "Presión de aceite", "Rolling Cut Percent" to "Corte rotativo",
        "Target Adjustment" to "Ajuste del objetivo",
        "Warmup Enrichment" to "Calentamiento",
        "WMI Timing Advance" to "WMI: avance", "Air Temperature" to "Temperatura del aire",
        "Fuel Amount" to "Combustible", "Baro Pressure" to "Presión barométrica",
        "Coolant Temp" to "Temperatura del motor", "Coolant Temperature" to "Temperatura del motor",
        "Coolant" to "Motor", "Advance" to "Avance", "Motor" to "Motor",
        "Valve" to "Válvula",
        "Current WUE" to "WUE actual",
        "Recommended WUE" to "WUE recomendado",
        "Enrichment" to "Enriquecimiento",
        "Fuel Modifier" to "Ajuste de combustible",
        "Limit" to "Límite",
        "Offset" to "Desfase", "PW" to "Pulso", "Time" to "Tiempo", "WUE %" to "WUE %",
        "Ethanol" to "Etanol", "Boost" to "Turbo", "Fuel" to "Combustible",
        "Fuel Temperature" to "Temperatura del combustible", "Ignition load" to "Carga de encendido",
        "SplitDegrees" to "Grados de separación", "Inlet Air Temp" to "Temperatura del aire",
        "Retard" to "Atraso", "Added" to "Agregado", "RPM Delta" to "Diferencia de RPM",
        "Event Cut" to "Corte", "Injector" to "Inyector", "Minimum" to "Mínimo",
        "Window Duration" to "Duración de la ventana", "Window Start" to "Inicio de la ventana",
        "Temp" to "Temperatura", "Duty %" to "Duty %", "Voltage" to "Voltaje", "Dwell" to "Dwell",
        // Tablas
        "Lambda Table" to "Tabla lambda",
        "Boost Duty / Target" to "Turbo: duty u objetivo",
        "Base duty for closed loop" to "Duty base en lazo cerrado",
        "VVT control Table" to "Tabla VVT",
        "VVT2 control Table" to "Tabla VVT 2",
        "WMI control Table" to "Tabla WMI",
        "Fuel Staging Table" to "Tabla de inyección escalonada",
        "Fuel trim Table 1" to "Ajuste del cilindro 1",
        "Fuel trim Table 2" to "Ajuste del cilindro 2",
        "Fuel trim Table 3" to "Ajuste del cilindro 3",
        "Fuel trim Table 4" to "Ajuste del cilindro 4",
        "Fuel trim Table 5" to "Ajuste del cilindro 5",
        "Fuel trim Table 6" to "Ajuste del cilindro 6",
        "Fuel trim Table 7" to "Ajuste del cilindro 7",
        "Fuel trim Table 8" to "Ajuste del cilindro 8",
        "Dwell map" to "Mapa de dwell",
        "Simultaneous" to "Simultáneo", "Alternating" to "Alternado",
        // Placa y oddfire
        "This is a critical setting" to "Este ajuste es crítico",
        "Outputs WILL NOT work if incorrect board is selected" to "Si la placa elegida no es la correcta, las salidas NO funcionan",
        "Warning: The board you have selected may not have enough channels for sequential fuel" to "Ojo: la placa elegida puede no tener canales suficientes para inyección secuencial",
        "Channel 2 angle" to "Ángulo del canal 2", "Channel 3 angle" to "Ángulo del canal 3", "Channel 4 angle" to "Ángulo del canal 4",
        // Disparo: ayudas
        "Primary trigger speed" to "Velocidad del disparo principal",
        "Trigger angle multiplier" to "Multiplicador del ángulo",
        "This number represents the angle ATDC when" to "Este número es el ángulo después del PMS cuando",
        "tooth #1 passes the primary sensor." to "el diente 1 pasa frente al sensor principal.",
        "Skip Revolutions" to "Vueltas sin inyectar",
        "Note: This is the number of revolutions that will be skipped during" to "Nota: son las vueltas que se saltan al dar arranque",
        "cranking before the injectors and coils are fired" to "antes de activar inyectores y bobinas",
        "Level for 1st phase" to "Nivel de la primera fase", "Missing Tooth Secondary type" to "Tipo de secundario (diente faltante)",
        // Launch / flat shift
        "Launch Control / Flat shift" to "Launch y flat shift",
        "Clutch input" to "Entrada del embrague", "Clutch Input Pin" to "Pin de entrada del embrague",
        "Clutch enabled when signal is" to "Embrague activo cuando la señal está",
        "Clutch Pullup Resistor" to "Resistencia interna de la entrada",
        "Launch / Flat Shift switch RPM" to "RPM que separan launch y flat shift",
        "Enable Launch" to "Activar launch", "TPS threshold" to "Acelerador mínimo",
        "Vss threshold" to "Velocidad máxima", "Soft rev limit" to "Soft cut",
        "Soft limit absolute timing" to "Avance fijo en el soft cut", "Hard rev limit" to "Hard cut",
        "Fuel adder during launch" to "Combustible extra en launch", "Enable flat shift" to "Activar flat shift",
        "Soft rev window" to "Ventana del soft cut",
        // Arranque y calentamiento
        "Cranking RPM (Max)" to "RPM máximas de arranque", "Flood Clear level" to "Acelerador para desahogar",
        "Fuel pump prime duration" to "Cebado de la bomba",
        "Injectors priming delay" to "Espera antes del cebado",
        "Cranking enrichment taper time" to "Tiempo de salida del enriquecimiento",
        "Cranking Enrichment" to "Enriquecimiento al arrancar",
        "Note" to "Nota",
        "Values are specified as modifiers to the normal fuelling. Eg 100% = No change." to "Los valores multiplican el combustible normal: 100 % = sin cambio.",
        "Cranking Timing" to "Avance al arrancar",
        "Add cold advance" to "Sumar el avance en frío",
        "Cranking bypass" to "Bypass de arranque", "Bypass output pin" to "Pin de salida del bypass",
        "Fix cranking timing with trigger" to "Fijar el avance de arranque con el disparo",
        "Warmup Enrichment (WUE) - Percent Multiplier" to "Calentamiento (WUE) · multiplicador en %",
        "Afterstart Enrichment(ASE)" to "Después de arrancar (ASE)",
        "Time and duration curves share common coolant values" to "Las dos curvas usan las mismas temperaturas del motor",
        // Enriquecimiento despues de arrancar (ASE)
        "Enrichment amount (%)" to "Enriquecimiento (%)",
        "Defines the fuel enrichment percentage after start." to
            "Cuánto combustible extra después de arrancar.",
        "This is needed to keep engine running after start" to
            "Ayuda a que el motor no se apague recién arrancado",
        "Common values are 5% when engine is hot to 50% when engine is cold." to
            "Lo común: 5 % con el motor caliente a 50 % en frío.",
        "Duration (s)" to "Duración (s)",
        "How long time the After Start Enrichment is applied in seconds." to
            "Cuántos segundos se aplica el enriquecimiento.",
        "Usually this is varies from 1-2s when engine is hot up to 20s on a cold engine." to
            "Normalmente de 1-2 s en caliente hasta 20 s en frío.",
        "Transition time to disable" to "Tiempo para quitarlo",
        // Ralenti, ventilador e inyectores
        "Idle Settings" to "Ralentí", "Idle control type" to "Tipo de control de ralentí",
        "Crank to run taper" to "Transición de arranque a marcha",
        "Fast Idle" to "Ralentí rápido", "Fast idle temp" to "Temperatura del ralentí rápido",
        "PWM Idle" to "Ralentí PWM", "Number of outputs" to "Número de salidas",
        "Idle valve frequency" to "Frecuencia de la válvula", "Idle valve direction" to "Dirección de la válvula",
        "Run before start" to "Mover antes de arrancar",
        "Stepper Idle" to "Ralentí paso a paso", "Step time (ms)" to "Tiempo por paso (ms)",
        "Cool time (ms)" to "Tiempo de enfriamiento (ms)", "Home steps" to "Pasos al inicio",
        "Step Hysteresis" to "Histéresis de pasos", "Don't exceed" to "No pasar de",
        "Stepper Inverted" to "Paso a paso invertido", "Stepper Power" to "Alimentar el paso a paso",
        "Closed loop Idle" to "Ralentí en lazo cerrado",
        "!!! Please note that 1.0 means 100% !!!" to "Ojo: 1.0 significa 100 %",
        "Minimum valve value" to "Valor mínimo de la válvula", "Maximum valve value" to "Valor máximo de la válvula",
        "Integral reset above TPS" to "Reiniciar la integral sobre este TPS",
        "Integral reset RPM Hysteresis" to "Histéresis de RPM para reiniciar la integral",
        "Fan Settings" to "Electroventilador", "No PWM Fan available on MCU" to "Este micro no tiene ventilador PWM",
        "Allow fan when off" to "Ventilador con el motor apagado", "Fan switching temperature" to "Enciende a",
        "Fan hysteresis" to "Histéresis", "PWM fan frequency" to "Frecuencia del ventilador PWM",
        "Fuel pump" to "Bomba de combustible", "Injector opening time" to "Tiempo de apertura del inyector",
        "Battery Voltage Correction Mode" to "Corrección por voltaje",
        "Injector close angles" to "Ángulos de cierre del inyector",
        // Encendido y dwell
        "Warning: The board you have selected may not have enough channels for sequential ignition" to
            "Ojo: la placa elegida puede no tener canales suficientes para encendido secuencial",
        "Ignition load source" to "Carga del encendido", "Locked timing" to "Avance fijo",
        "Enabled Fixed/Locked timing" to "Avance fijo", "Fixed Angle" to "Ángulo fijo",
        "Note: During cranking the fixed/locked timing angle is overridden by the Cranking advance" to
            "Nota: al arrancar manda el avance de arranque",
        "Per tooth ignition events" to "Encendido por diente",
        "This option is will generally improve accuracy on most compatible triggers" to
            "Mejora la precisión en la mayoría de los disparos compatibles",
        "However if timing issues are encountered, please disable this" to
            "Si hay problemas de avance, desactívalo",
        "Enable per tooth timing" to "Activar encendido por diente",
        "Dwell error correction" to "Corrección del dwell", "Dwell Settings" to "Dwell",
        "Cranking dwell" to "Dwell al arrancar", "Use dwell map" to "Usar mapa de dwell",
        "Running dwell" to "Dwell en marcha", "Spark duration" to "Duración de la chispa",
        "The above times are for 12V. Voltage correction" to "Estos tiempos son a 12 V. Se corrigen por voltaje:",
        "is applied. At higher voltages the time is reduced" to "con más voltaje el tiempo baja",
        "and when low it is increased" to "y con menos sube",
        "Overdwell protection" to "Protección de sobre-dwell", "Use Overdwell protection" to "Usar protección de sobre-dwell",
        "Max dwell time" to "Dwell máximo",
        "Note: Set the maximum dwell time at least 3ms above" to "Nota: pon el dwell máximo al menos 3 ms arriba",
        "your desired dwell time (Including cranking)" to "del dwell que usas (también el de arranque)",
        // Corte de RPM y protección
        "Rev Limiter" to "Corte de RPM", "Soft limiter only available with ignition cut" to
            "El soft cut solo funciona cortando chispa",
        "Soft limiter mode" to "Modo del soft cut", "Soft limit timing" to "Avance en el soft cut",
        "Soft limit max time" to "Tiempo máximo del soft cut", "Hard limiter mode" to "Modo del hard cut",
        "Fixed Rev limit" to "Corte fijo", "Coolant Based Rev Limit" to "Corte según temperatura del motor",
        "Hard Limit Configuration" to "Hard cut",
        "Protection Cut" to "Corte de protección", "Cut method" to "Cómo corta",
        "Protection RPM Limit ('Limp Home')" to "Límite de RPM de protección (modo emergencia)",
        // Sonda lambda y enriquecimiento por aceleracion
        "Sensor Type" to "Tipo de sensor",
        "Please ensure you calibrate your O2 sensor in the Tools menu" to
            "Calibra el sensor de O2 antes de usarlo",
        "Algorithm" to "Algoritmo", "Ignition Events per Step" to "Chispas por paso",
        "Controller Auth +/-" to "Corrección máxima ±",
        "Only correct above" to "Corregir solo sobre", "and correct below" to "y debajo de",
        "Active Above Coolant" to "Activa sobre esta temperatura",
        "Active Above RPM" to "Activa sobre estas RPM",
        "Active Below TPS" to "Activa bajo este acelerador",
        "Active Below MAP" to "Activa bajo este MAP", "Active Above MAP" to "Activa sobre este MAP",
        "EGO delay after start" to "Espera después de arrancar",
        "PID Proportional Gain" to "PID: ganancia proporcional", "PID Integral" to "PID: integral",
        "PID Derivative" to "PID: derivada",
        "Enrichment mode" to "Modo", "Enrichment method" to "Método",
        "TPSdot Threshold" to "Umbral de cambio del TPS", "Min. TPS change" to "Cambio mínimo del TPS",
        "MAPdot Threshold" to "Umbral de cambio del MAP", "Min. MAP change" to "Cambio mínimo del MAP",
        "Accel Time" to "Duración", "Taper Start RPM" to "RPM donde empieza a bajar",
        "Taper End RPM" to "RPM donde termina", "Acceleration Enrichment cold adjustment" to "Ajuste en frío",
        "Cold adjustment" to "Ajuste en frío",
        "Cold adjustment taper start temperature" to "Temperatura donde empieza a bajar",
        "Cold adjustment taper end temperature" to "Temperatura donde termina",
        // Desaceleración y corte de combustible
        "Deceleration Enleanment" to "Empobrecimiento al desacelerar",
        "Deceleration Fuel Cutoff (DFCO)" to "Corte en desaceleración (DFCO)",
        "TPS Threshold" to "Acelerador máximo", "Minimum engine temperature" to "Temperatura mínima del motor",
        "Cutoff delay" to "Espera para cortar", "Cutoff RPM" to "RPM para cortar",
        "RPM Hysteresis" to "Histéresis de RPM", "Enable cutoff taper" to "Corte gradual",
        "Cutoff taper time" to "Tiempo del corte gradual", "Taper end fuel amount" to "Combustible al final",
        "Taper advance remove" to "Avance que se quita",
        // Tacómetro, CAN y puerto serie secundario
        "Tacho" to "Tacómetro", "Output pin" to "Pin de salida", "Tacho pulse mode" to "Modo del pulso",
        "Output speed" to "Pulsos por vuelta", "Pulse duration" to "Duración del pulso",
        "Tacho sweep on boot" to "Barrido del tacómetro al encender", "Tacho sweep Max RPM" to "RPM máximas del barrido",
        "CanBus/Secondary Serial IO interface" to "CAN y puerto serie secundario (Bluetooth)",
        "Enable Second Serial" to "Activar el puerto secundario", "Second Serial protocol" to "Protocolo del puerto secundario",
        // Opciones de listas desplegables
        "Crank Speed" to "Velocidad del cigüeñal", "Cam Speed" to "Velocidad del árbol de levas",
        "RISING" to "Subida", "FALLING" to "Bajada",
        "LOW" to "Bajo", "HIGH" to "Alto",
        "Float" to "Flotante", "Pullup" to "Resistencia interna",
        "Weak" to "Débil", "Medium" to "Medio", "Aggressive" to "Fuerte",
        "PWM Open loop" to "PWM lazo abierto", "PWM Closed loop" to "PWM lazo cerrado",
        "Stepper Open Loop" to "Paso a paso, lazo abierto", "Stepper Closed Loop" to "Paso a paso, lazo cerrado",
        "PWM Closed+Open loop" to "PWM lazo cerrado y abierto",
        "Stepper Closed+Open loop" to "Paso a paso, lazo cerrado y abierto",
        "Reverse" to "Inverso",
        "When Active" to "Cuando está activo", "Always" to "Siempre",
        "Whole PW" to "Todo el pulso", "Open Time only" to "Solo el tiempo de apertura",
        "Rotary" to "Rotativo",
        "Going Low" to "Al bajar", "Going High" to "Al subir",
        "Coolant based" to "Según temperatura",
        "Full" to "Completo", "Rolling" to "Rotativo",
        "No correction" to "Sin corrección", "PW Multiplier" to "Multiplica el pulso",
        "PW Adder" to "Suma al pulso", "Fixed Duration" to "Duración fija",
        "Match Dwell" to "Igual al dwell", "Half" to "Mitad",
        // Tipos de sensor y lógicas
        "Generic (Fixed List)" to "Genérico (lista fija)",
        "Instantaneous" to "Instantáneo", "Cycle Average" to "Promedio del ciclo",
        "Cycle Minimum" to "Mínimo del ciclo", "Event Average" to "Promedio por evento",
        "Basic Distributor" to "Distribuidor básico", "Dual Wheel" to "Doble rueda",
        "Single tooth cam" to "Leva de un diente",
        "Poll level" to "Por nivel", "On/Off" to "Encendido/apagado",
        // Constantes del motor
        "Board Layout" to "Diseño de la placa",
        "Stoichiometric ratio" to "Relación estequiométrica",
        "Injector Layout" to "Disposición de inyectores",
        "Injector Pairing" to "Pareo de inyectores",
        "MAP Sample method" to "Muestreo del MAP", "MAP Sample switch point" to "Cambio de muestreo del MAP",
        "Required Fuel" to "Combustible requerido",
        "Injector Open Time" to "Tiempo de apertura del inyector",
        "Injector Duty Limit" to "Límite de duty del inyector",
        "Fuel pressure" to "Presión de combustible",
        // Disparo
        "Trigger Pattern" to "Patrón de disparo",
        "Primary base teeth" to "Dientes de la rueda", "Missing teeth" to "Dientes faltantes",
        "Trigger Angle " to "Ángulo de disparo", "Trigger Angle" to "Ángulo de disparo",
        "Trigger edge" to "Flanco del disparo", "Secondary trigger edge" to "Flanco del disparo secundario",
        "Trigger Filter" to "Filtro del disparo", "Re-sync every cycle" to "Resincronizar cada ciclo",
        "Cranking RPM" to "RPM de arranque", "Cranking advance Angle" to "Avance al arrancar",
        // Encendido, motor, ventilador, bomba y launch
        "Spark output mode" to "Modo de encendido", "Spark Outputs triggers" to "Salida de encendido",
        "Number of Cylinders" to "Cilindros", "Number of cylinders" to "Cilindros",
        "Engine Stroke" to "Tiempos del motor", "Injector Port Type" to "Tipo de inyección",
        "Engine Type" to "Tipo de motor", "Squirts Per Engine Cycle" to "Inyecciones por ciclo",
        "Fan Mode" to "Modo del ventilador", "Fan output pin" to "Salida del ventilador",
        "Fan Output Inverted" to "Salida invertida", "Fan On Temperature" to "Enciende a",
        "Fan Hysteresis" to "Histéresis", "Allow fan when cranking" to "Ventilador al arrancar",
        "Fuel pump pin" to "Salida de la bomba", "Fuel pump priming duration" to "Cebado de la bomba",
        "Launch Input Pin" to "Entrada del launch", "Launch Pin Pullup" to "Resistencia interna de la entrada",
        "Launch Input Pin Polarity" to "Polaridad de la entrada"
    )

    /** Ayuda traducida de una entrada del .ini. Si no hay traducción, el texto original con
     *  los \n escritos convertidos en saltos de línea. */
    fun ayuda(crudo: String): String {
        // Builds the key for AYUDAS_INI, so the keys stored there must already be in this stripped
        // form. The first trim() removes outer whitespace. trim('!', '#', ' ') then removes any
        // run of those three characters from both ends, but never from inside the text. Example: "
        // !!! Please note !!! " becomes "!!! Please note !!!" and then "Please note". Whitespace
        // other than plain spaces is cut only by the first step, so a tab left between a '!' and
        // the text stays in the key.
        val clave = crudo.trim().trim('!', '#', ' ')
        // On a miss, the result is built from crudo, not from clave, so surrounding spaces, '!'
        // and '#' stay as written. Only here is each two-character sequence backslash + n turned
        // into a real line break: "Line one\nLine two" as written in the .ini becomes two lines. A
        // translation found in AYUDAS_INI comes back exactly as stored, with no such conversion.
        return AYUDAS_INI[clave] ?: crudo.replace("\\n", "\n")
    }

    /** Traduce una etiqueta. Intacta si no esta mapeada. */
    fun es(crudo: String): String {
        // Lookups use the trimmed text, so " Cranking RPM " finds the same entry as "Cranking
        // RPM". An empty or all-blank input becomes "", which matches no key and has no digit, so
        // it falls through to the final return and comes back as it was.
        val etiqueta = crudo.trim()
        // trimEnd(':', ' ') removes any mix of trailing colons and spaces, so "Cranking RPM :"
        // becomes "Cranking RPM". The next step tries four keys in a fixed order: frases with
        // etiqueta, frases with recortada, FRASES_INI with etiqueta, FRASES_INI with recortada.
        // Because of that order, a hand-written entry in frases beats one from the .ini, even when
        // only its colon-less form matches. Example: "Cranking RPM:" is not a key in frases, but
        // "Cranking RPM" is, so the result is "RPM de arranque", without the colon.
        val recortada = etiqueta.trimEnd(':', ' ')
        // Camino rapido: match exacto (con y sin ':'/espacio de cola).
        (frases[etiqueta] ?: frases[recortada] ?: FRASES_INI[etiqueta] ?: FRASES_INI[recortada])
            ?.let { return it }
        // Patrones con numeros: solo si la etiqueta TRAE un digito. El grupo 1 reemplaza
        // a "$1" en la traduccion.
        if (etiqueta.any { it.isDigit() }) PATRONES_INI.forEach { (regex, modelo) ->
            regex.matchEntire(etiqueta)?.let {
                // Patterns run only when etiqueta has at least one digit, so a label without
                // digits never reaches them. They are tested against etiqueta, which still has its
                // trailing colon, and matchEntire needs the whole label to match, so a pattern
                // must allow for the colon itself. In the template, "\$1" is the two literal
                // characters $ and 1, and every copy of them is replaced by the text of group 1.
                // With a pair such as Regex("Output (\\d+)") and "Salida $1", the label "Output 3"
                // gives "Salida 3".
                return modelo.replace("\$1", it.groupValues[1])
            }
        }
        // Returns the original crudo, not etiqueta, so an unknown label keeps its own spacing and
        // colons exactly. The result is never blank unless the input was blank. It is also what
        // happens when a label has digits but no pattern matches it in full.
        return crudo                                      // sin traduccion: se ve igual que antes
    }

    /** Unidad traducida. Intacta si no esta mapeada. */
    fun unidad(crudo: String): String = when (crudo.trim()) {
        "msec", "mSec" -> "ms"
        "sec", "Seconds", "S" -> "s"
        "volts" -> "V"
        "KPA", "kpa" -> "kPa"
        "KPH", "KPh", "kph" -> "km/h"
        "PSI" -> "psi"
        "BAR" -> "bar"
        "deg" -> "°"
        "C" -> "°C"
        "F" -> "°F"
        "%TPS", "% TPS" -> "%"
        else -> crudo
    }

    /** Como unidad(), pero 'TEMP' se muestra en °C o °F segun la temperatura elegida. */
    fun unidad(crudo: String, temperatura: Temperatura): String =
        if (crudo.trim() == "TEMP")
            // Only the exact, case-sensitive "TEMP", after trimming, takes this branch.
            // Temperatura.F gives °F, and any other Temperatura value gives °C. All other units go
            // to unidad(crudo), whose matches are also case-sensitive and use the trimmed text,
            // but which returns the untrimmed crudo when nothing matches: "Kpa" stays "Kpa", while
            // "KPA" becomes "kPa". The literal units "C" and "F" map to °C and °F there, whatever
            // temperatura is, so only TEMP follows the user's choice.
            if (temperatura == Temperatura.F) "°F" else "°C"
        else
            unidad(crudo)
}
