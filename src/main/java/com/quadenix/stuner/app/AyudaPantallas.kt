/*
 * Holds the in-app help text as one constant tree of strings and offers three lookups over it. The
 * value `es` bundles three kinds of content: short interface labels, one help sheet per screen and
 * one help card per single action. A screen sheet has a title, a purpose, ordered steps, cautions
 * and extra notes; an action card has a title, a purpose and one caution. Each lookup first picks
 * a language set through `idiomas`, which maps only "es" to that same value, then looks up a
 * string key and falls back to `es`. Unknown labels come back as the raw key, while unknown screen
 * and action keys come back as null.
 */
package com.quadenix.stuner.app

/**
 * Textos de ayuda para los tuneros: para qué sirve, cómo se usa y sus cuidados.
 *
 * Hay un solo idioma ("es").
 */
object AyudaPantallas {
    @JvmField
    val es = TextosAyuda(
        etiquetas = mapOf(
            "ayuda" to "Ayuda",
            "para" to "Para qué sirve",
            "pasos" to "Cómo se usa",
            "cuidado" to "Cuidado",
            "entendido" to "Entendido",
            "globo" to "Toca aquí para ver cómo se usa esta pantalla"
        ),
        pantallas = mapOf(
            "inicio" to AyudaPantalla(
                titulo = "Inicio",
                para = "Es la portada de tu ECU. Arriba ves cuál está conectada, cuándo fue el último respaldo y si hay cambios sin quemar. Abajo está el mapa por temas: Combustible, Encendido, Arranque y ralentí, Sensores y los demás.",
                pasos = listOf(
                    "Antes de cambiar algo, toca «Guardar mapa»: queda una copia en Respaldos.",
                    "Entra a una tarjeta para ver y cambiar sus tablas y ajustes.",
                    "En los mapas chicos, el punto blanco es donde está trabajando el motor en este momento.",
                    "Un punto ámbar en una tarjeta quiere decir que tiene cambios sin quemar. Toca «cambios sin quemar» para ir a Quemar.",
                    "Los íconos al lado de «Guardar mapa» abren el dashboard, los registros y la búsqueda en todo el .ini."
                ),
                cuidado = listOf(
                    "Arriba a la derecha está el modo. En MONITOREO solo se mira; en AFINACIÓN cada cambio va a la ECU y el motor lo usa enseguida.",
                    "Si apagas la ECU sin quemar, vuelve a lo que tenía quemado y esos cambios se pierden."
                ),
                notas = emptyList()
            ),

            "tabla-ve" to AyudaPantalla(
                titulo = "Tabla VE",
                para = "Es la tabla principal del combustible: con ella la ECU calcula cuánto inyectar. Abajo van las rpm y a la izquierda la carga del motor. Un número más alto da más combustible en ese punto.",
                pasos = listOf(
                    "Toca una celda. Para un rango, arrastra un dedo sobre la tabla, también con zoom: se marca el rectángulo entre la celda donde empezaste y la que tienes debajo. Dos dedos mueven la tabla.",
                    "Con zoom, «Mover» (la mano) hace que un dedo mueva la tabla en vez de seleccionar, para usar el teléfono con una sola mano. Se apaga al salir de la tabla.",
                    "Los dos puntos de agarre agrandan o achican el rango; un toque marca solo esa celda y lo suelta. Tocar una celda y mantener presionada la esquina opuesta también marca el rango.",
                    "Cámbiala con − y +, «Fijar» o «± %». «Interpolar» y «Suavizar» emparejan un rango; «Deshacer» quita el último cambio.",
                    "El punto en vivo marca dónde trabaja el motor; «Seguir punto» mueve la tabla con él. Mientras marcas un rango queda en pausa: tócalo para retomarlo.",
                    "La esquina blanca (negra en el tema Sol) marca las celdas sin quemar. Cuando estés conforme, toca QUEMAR."
                ),
                cuidado = listOf(
                    "Cada cambio llega a la ECU al momento: con el motor encendido, lo usa enseguida.",
                    "Si apagas sin quemar, la ECU vuelve a lo quemado. Guarda un respaldo antes de empezar."
                ),
                notas = listOf(
                    "Bajar mucho los números deja el motor pobre de combustible, y eso lo puede dañar. Cambia poco a poco y revisa el AFR."
                )
            ),

            "respaldos" to AyudaPantalla(
                titulo = "Respaldos",
                para = "Un respaldo es una copia de todo el mapa de la ECU en un archivo .msq, el mismo que abre TunerStudio. Es tu punto de regreso si algo sale mal.",
                pasos = listOf(
                    "Antes de afinar, toca GUARDAR AHORA. El archivo lleva el nombre del vehículo (o de la ECU) y la fecha.",
                    "Toca un respaldo para ver en qué es distinto de la ECU. Desde ahí lo cargas o lo compartes.",
                    "«Como estaba al conectar» devuelve la ECU a lo que tenía cuando la abriste hoy.",
                    "Con tu ECU también hay automáticos: al conectar (uno por día), antes de quemar y antes de cargar uno de Mis mapas. Quedan los últimos 10."
                ),
                cuidado = listOf(
                    "Cargar cambia el mapa de la ECU. Solo se puede en Afinación y con el motor apagado.",
                    "Lo cargado queda en la RAM: revísalo y quémalo, o se pierde al apagar.",
                    "GUARDAR AHORA guarda el mapa como está en ese momento, también los cambios sin quemar."
                ),
                notas = emptyList()
            ),

            "mis-mapas" to AyudaPantalla(
                titulo = "Mis mapas",
                para = "Tus mapas completos con nombre, por vehículo: «Calle», «E85 18 psi». Pasas de uno a otro con un toque, sin buscar archivos.",
                pasos = listOf(
                    "Quema el mapa que quieres guardar y toca GUARDAR COMO… para ponerle nombre.",
                    "Toca un mapa para ver qué tiene distinto de la ECU.",
                    "CARGAR Y QUEMAR lo manda a la ECU y lo quema de una vez. Queda marcado como ACTIVO.",
                    "En la misma hoja están RENOMBRAR y BORRAR. Borrar un mapa no toca los respaldos."
                ),
                cuidado = listOf(
                    "Los cambios sin quemar no van en el mapa que guardas.",
                    "Al cargar uno, lo que no has quemado se reemplaza por el mapa.",
                    "Solo con el motor apagado. Con tu ECU, antes de cargar se guarda un respaldo automático de lo que tenía."
                ),
                notas = emptyList()
            ),

            "tabla" to AyudaPantalla(
                titulo = "Tabla",
                para = "Es una tabla del mapa que no es la VE (avance, AFR objetivo, boost…). Cada celda es el valor que la ECU usa en ese cruce de los dos ejes. Arriba eliges verla en 2D o en 3D.",
                pasos = listOf(
                    "Toca una celda. Para un rango, arrastra un dedo sobre la tabla, también con zoom: se marca el rectángulo entre la celda donde empezaste y la que tienes debajo. Dos dedos mueven la tabla.",
                    "Con zoom, «Mover» (la mano) hace que un dedo mueva la tabla en vez de seleccionar, para usar el teléfono con una sola mano. Se apaga al salir de la tabla.",
                    "Los dos puntos de agarre agrandan o achican el rango; un toque marca solo esa celda y lo suelta. Tocar una celda y mantener presionada la esquina opuesta también marca el rango.",
                    "Cámbiala con − y +, «Fijar» o «± %». «Interpolar» y «Suavizar» emparejan un rango; «Deshacer» quita el último cambio.",
                    "Para cambiar un eje, toca su número; mantenlo presionado para repartir el eje entero.",
                    "La esquina blanca (negra en el tema Sol) marca las celdas sin quemar. Cuando estés conforme, toca QUEMAR."
                ),
                cuidado = listOf(
                    "Cada cambio llega a la ECU al momento: con el motor encendido, lo usa enseguida.",
                    "Si apagas sin quemar, la ECU vuelve a lo quemado. Guarda un respaldo antes de empezar."
                ),
                notas = listOf(
                    "En avance y boost cambia de a poco: de más, cualquiera de los dos puede dañar el motor. Vigila el AFR y la detonación."
                )
            ),

            "curva" to AyudaPantalla(
                titulo = "Curva",
                para = "Una curva da un valor de salida para cada valor de entrada: calentamiento, aceleración, correcciones. La gráfica muestra los puntos; la línea punteada es lo que está quemado.",
                pasos = listOf(
                    "Toca la gráfica o usa ◀ y ▶ para elegir un punto. El elegido se ve blanco.",
                    "Cambia el punto con − y +, o con «Fijar» para escribir el número. También puedes tocar su fila en la lista.",
                    "Con el motor andando, la línea roja marca dónde trabaja ahora, y arriba dice «En vivo».",
                    "Un punto ámbar está cambiado y sin quemar. Cuando estés conforme, toca QUEMAR."
                ),
                cuidado = listOf(
                    "Cada cambio llega a la ECU al momento: con el motor encendido, lo usa enseguida.",
                    "Si apagas sin quemar, la ECU vuelve a lo que tenía quemado y esos cambios se pierden."
                ),
                notas = emptyList()
            ),

            "categoria" to AyudaPantalla(
                titulo = "Categoría",
                para = "Una categoría reúne los ajustes de un tema, como Combustible. Si tiene tabla principal, va arriba con su mini mapa; abajo está la lista de ajustes.",
                pasos = listOf(
                    "En la tarjeta de la tabla principal, «Editar» abre la tabla y «Ver en 3D» la muestra en 3D.",
                    "Con el motor andando, la tarjeta dice en qué rpm y kPa está trabajando.",
                    "Toca un ajuste de la lista para abrirlo: puede ser una tabla, una curva o una lista de valores.",
                    "«sin quemar» en la tarjeta quiere decir que esa tabla tiene cambios sin quemar.",
                    "Una fila gris con «Apagado» depende de otro ajuste y no se abre."
                ),
                cuidado = listOf(
                    "Aquí solo eliges: los cambios se hacen dentro de cada tabla, curva o ajuste, y en Afinación llegan a la ECU al momento."
                ),
                notas = emptyList()
            ),

            "dialogo" to AyudaPantalla(
                titulo = "Ajustes",
                para = "Es una pantalla de ajustes del firmware: valores y opciones, a veces con tablas, curvas y botones de comando. Arriba dice si los cambios van a la ECU en vivo o si es solo lectura.",
                pasos = listOf(
                    "Toca un valor para cambiarlo: se abre un editor con sus límites.",
                    "Las filas «Tabla» y «Curva» abren esa tabla o curva.",
                    "Una fila apagada depende de otro ajuste y no se puede tocar.",
                    "Un botón de comando pide confirmar y manda ese comando a la ECU.",
                    "Abajo, QUEMAR guarda lo que cambiaste."
                ),
                cuidado = listOf(
                    "En Monitoreo solo se lee. Para cambiar, la app pide pasar a Afinación.",
                    "Un candado en un valor: la ECU lo toma solo al arrancar. Al quemarlo, apaga y enciende la llave.",
                    "Un botón de comando actúa de una vez en la ECU: lee su nombre antes de confirmar."
                ),
                notas = emptyList()
            ),

            "todo-ini" to AyudaPantalla(
                titulo = "Todo el .ini",
                para = "Son los menús originales del firmware, igual que en TunerStudio. Entras a un menú y de ahí a sus tablas, curvas y ajustes.",
                pasos = listOf(
                    "Toca un menú para ver sus elementos.",
                    "Toca un elemento para abrirlo: puede ser una tabla, una curva o una pantalla de ajustes.",
                    "Una fila con «Apagado» depende de otro ajuste y no se abre."
                ),
                cuidado = listOf(
                    "Lo que cambies aquí llega a la ECU igual que en las demás pantallas: en Afinación, al momento."
                ),
                notas = emptyList()
            ),

            "quemar" to AyudaPantalla(
                titulo = "Quemar",
                para = "Aquí ves todo lo que cambió y todavía no está quemado, y lo guardas en la memoria permanente de la ECU.",
                pasos = listOf(
                    "Revisa la lista «Cambios en RAM»: cada ajuste con lo que cambió.",
                    "Toca QUEMAR. STuner espera a que la ECU termine y compara cada página con la del teléfono.",
                    "Si te equivocaste, «DESHACER EL ÚLTIMO CAMBIO» quita el último cambio antes de quemar.",
                    "Un candado ámbar en un ajuste quiere decir que la ECU lo toma solo al arrancar: apaga y enciende la llave.",
                    "Cuando todo está guardado, la pantalla dice «Nada por quemar»."
                ),
                cuidado = listOf(
                    "Si apagas la ECU sin quemar, vuelve a lo que tenía quemado y esos cambios se pierden.",
                    "Con el motor encendido la ECU guarda por partes y tarda más. STuner espera a que termine y verifica cada página; si puedes, quema con el motor apagado.",
                    "En «Modo dashboard» (solo lectura), STuner no cambia ni quema nada en la ECU."
                ),
                notas = emptyList()
            ),

            "registros" to AyudaPantalla(
                titulo = "Registros",
                para = "Aquí grabas lo que la ECU mide, en archivos .msl que abren MegaLogViewer y TunerStudio. Abajo quedan los registros guardados.",
                pasos = listOf(
                    "Con la ECU conectada, toca GRABAR. Mientras graba ves las lecturas, los segundos y los canales.",
                    "MARCA pone una marca en el registro para encontrar después ese momento.",
                    "Toca DETENER para guardar. Si el registro es muy corto, no se guarda.",
                    "Toca un registro de la lista para verlo. Ahí lo puedes compartir, exportar a CSV o borrar."
                ),
                cuidado = listOf(
                    "Borrar un registro no se puede deshacer. Compártelo antes si lo quieres guardar.",
                    "Mientras grabas no se pueden cambiar las unidades en Ajustes."
                ),
                notas = emptyList()
            ),

            "visor" to AyudaPantalla(
                titulo = "Visor de registro",
                para = "Muestra un registro en carriles, uno por canal (RPM, MAP, AFR, temperatura…), a lo largo del tiempo. Tocas un instante y ves los valores de ese momento.",
                pasos = listOf(
                    "Toca la gráfica o usa ◀ y ▶ para mover la línea blanca. Cada carril dice su valor en ese instante.",
                    "El lápiz «Canales» elige cuáles carriles ver; «Los de siempre» vuelve a los de fábrica.",
                    "Las líneas ámbar son las marcas que pusiste al grabar.",
                    "Arriba hay botones para compartir, exportar a CSV y borrar el registro."
                ),
                cuidado = listOf(
                    "Borrar quita el registro del teléfono y no se puede deshacer.",
                    "Un registro de más de 30 MB no se abre en el teléfono: compártelo y ábrelo en la computadora."
                ),
                notas = emptyList()
            ),

            "dashboard" to AyudaPantalla(
                titulo = "Dashboard",
                para = "Es el dashboard en vivo: páginas con tacómetro, medidores y casillas con lo que lee la ECU. Arriba están el reloj, grabar y el lápiz.",
                pasos = listOf(
                    "Desliza hacia los lados para cambiar de página.",
                    "El reloj abre el Medidor GPS (0-100, 1/4 de milla), que es parte de ST Premium.",
                    "El círculo rojo graba un registro. Vuelve a tocarlo para detener y guardar.",
                    "El lápiz pasa a editar: toca lo que quieras cambiar y, al terminar, el botón verde de listo.",
                    "Editando, el botón de capas abre Páginas: ordena, agrega o quita páginas."
                ),
                cuidado = listOf(
                    "«Volver al de fábrica» (en Páginas) deja las cuatro páginas y el shift light por defecto: pierdes tus cambios.",
                    "Quitar una página la saca del dashboard. Se puede volver a agregar desde las plantillas."
                ),
                notas = emptyList()
            ),

            "alertas" to AyudaPantalla(
                titulo = "Alertas",
                para = "Compara los valores en vivo con los límites de los medidores del .ini. Verde: bien. Ámbar: cuidado. Rojo: peligro.",
                pasos = listOf(
                    "Cada fila es un valor: temperaturas, batería, mezcla (AFR), MAP, RPM y presión de aceite, los que tenga tu ECU.",
                    "El punto de color y el número cambian en vivo. Debajo dice cuándo pasa a «Cuidado».",
                    "El dashboard también pinta en ámbar o rojo los datos fuera de rango."
                ),
                cuidado = listOf(
                    "Aquí solo se mira: no se cambia nada en la ECU. Los límites son los del .ini del firmware."
                ),
                notas = listOf(
                    "Si una fila se pone roja, no sigas exigiéndole al motor hasta revisar de qué es."
                )
            ),

            "medidor-gps" to AyudaPantalla(
                titulo = "Medidor GPS",
                para = "Mide pasadas con el GPS del teléfono: 0-100, 60 pies, 1/8 y 1/4 de milla, 100-200 y frenado. Cada pasada queda en el historial. Es parte de ST Premium.",
                pasos = listOf(
                    "La primera vez, la app explica el permiso del GPS. Toca PERMITIR MIENTRAS SE MIDE.",
                    "Elige la prueba arriba y mira la calidad del GPS: lecturas por segundo, precisión y satélites.",
                    "Con el carro detenido, cuando diga LISTO, acelera a fondo. La salida se detecta sola.",
                    "Al terminar ves el tiempo y los parciales. El reloj de arriba abre el historial.",
                    "Con «Grabar el registro del motor» activado, la pasada guarda también el registro de la ECU."
                ),
                cuidado = listOf(
                    "Solo en pista o lugar cerrado. Nunca en la calle.",
                    "La ubicación se usa solo mientras mides: no va a segundo plano ni sale del teléfono."
                ),
                notas = emptyList()
            ),

            "autoafinacion" to AyudaPantalla(
                titulo = "Autoafinación de VE",
                para = "Graba lecturas mientras manejas y, con la sonda de banda ancha, propone cambios a las celdas de la tabla VE. Es parte de ST Premium.",
                pasos = listOf(
                    "Con la sonda de banda ancha lista, toca EMPEZAR y maneja. Mientras graba, la app no escribe nada en la ECU.",
                    "PAUSAR detiene la grabación, SEGUIR la continúa y DE CERO borra lo grabado.",
                    "En «Cambios propuestos»: rojo sube la VE, azul la baja, verde está bien, gris tiene pocas lecturas.",
                    "Con el carro detenido, toca APLICAR y confirma.",
                    "Revisa la tabla VE y toca QUEMAR para guardar."
                ),
                cuidado = listOf(
                    "APLICAR cambia las celdas en la RAM de la ECU, como mucho 10 % cada una, y 10 % sumando las pasadas desde que empezaste (para seguir, DE CERO). No queda guardado hasta que quemes.",
                    "Si apagas sin quemar, la ECU vuelve a lo anterior.",
                    "Mientras manejas sigue grabando: aplica detenido o que lo haga el copiloto.",
                    "Solo cuenta lo que lee una sonda que se mueve: si el AFR se queda clavado (sonda desconectada o congelada), no corrige.",
                    "Si cambias una celda a mano, deshaces o cargas un mapa, esas lecturas se pierden: se midieron con el valor de antes."
                ),
                notas = listOf(
                    "Maneja con el motor caliente y el acelerador parejo en distintas zonas. Mientras más lecturas tenga una celda, más confiable es su cambio.",
                    "Antes revisa que la sonda esté bien calibrada y que no haya fugas en el escape antes de ella."
                )
            ),

            "autoafinacion-calentamiento" to AyudaPantalla(
                titulo = "Autoafinación del calentamiento",
                para = "Ajusta la curva de calentamiento (WUE) con la sonda de banda ancha mientras el motor se calienta. Es parte de ST Premium.",
                pasos = listOf(
                    "Con el motor frío y la sonda lista, toca EMPEZAR y deja que se caliente.",
                    "Arriba ves la temperatura del motor y cuántos puntos de la curva tienen cambio propuesto.",
                    "En la gráfica: gris es la curva de la ECU, ámbar la propuesta y verde un punto con lecturas suficientes.",
                    "Con el carro detenido, toca APLICAR y confirma.",
                    "Revisa la curva y toca QUEMAR para guardar."
                ),
                cuidado = listOf(
                    "APLICAR cambia los puntos de la curva en la RAM de la ECU, como mucho 10 % cada uno, y 10 % sumando las pasadas desde que empezaste.",
                    "Si apagas sin quemar, la ECU vuelve a lo anterior.",
                    "Solo cuenta lo que lee una sonda que se mueve: si el AFR se queda clavado, no corrige."
                ),
                notas = listOf(
                    "Primero afina la VE con el motor caliente: esta curva corrige solo lo que cambia con la temperatura."
                )
            ),

            "calibrar-tps" to AyudaPantalla(
                titulo = "Calibrar TPS",
                para = "Le enseña a la ECU qué lee el sensor del acelerador cuando está cerrado y cuando está a fondo, para que el porcentaje de acelerador salga bien.",
                pasos = listOf(
                    "Mira «Lectura del sensor ahora»: es el valor ADC que lee la ECU.",
                    "Suelta el acelerador y toca «Guardar cerrado».",
                    "Písalo a fondo, con el motor apagado y la llave en ON, y toca «Guardar a fondo».",
                    "Toca QUEMAR para dejar los dos valores guardados."
                ),
                cuidado = listOf(
                    "Los valores van a la ECU al momento. Si apagas sin quemar, se pierden.",
                    "Pide pasar a Afinación, pero no hace falta ST Premium."
                ),
                notas = emptyList()
            ),

            "calibrar-temperatura" to AyudaPantalla(
                titulo = "Calibrar temperatura",
                para = "Le dice a la ECU qué sensor de temperatura tienes (del motor o del aire) para que lea bien los grados. Eliges uno de la lista o das tres puntos medidos.",
                pasos = listOf(
                    "Arriba ves lo que la ECU lee ahora y qué sensor tiene cargado («En la ECU»).",
                    "Elige tu sensor de la lista, o «Tres puntos medidos» si el tuyo no está.",
                    "En «Tres puntos medidos», escribe la temperatura y la resistencia (Ω) en agua fría, tibia y caliente.",
                    "Mira «Cómo va a leer» y toca MANDAR A LA ECU. Confirma."
                ),
                cuidado = listOf(
                    "Con el motor apagado y la llave en ON. La ECU la guarda al momento: no hace falta quemar.",
                    "Reemplaza la calibración que tenía la ECU para ese sensor.",
                    "Si los puntos no dan una curva válida, la app avisa en rojo y no muestra MANDAR A LA ECU."
                ),
                notas = emptyList()
            ),

            "calibrar-afr" to AyudaPantalla(
                titulo = "Calibrar la sonda",
                para = "Le dice a la ECU cómo convertir el voltaje de la sonda de banda ancha en AFR. Eliges el controlador de tu sonda o una recta a mano.",
                pasos = listOf(
                    "La sonda tiene que estar como banda ancha en Combustible → Corrección O2. Si no, la pantalla lo avisa.",
                    "Elige el controlador de tu sonda (lo dice su caja o su manual), o «Recta a mano».",
                    "Con «Recta a mano», escribe dos puntos de voltaje y AFR del manual del controlador.",
                    "Mira «Cómo va a leer» y toca MANDAR A LA ECU. Confirma."
                ),
                cuidado = listOf(
                    "Con el motor apagado. La ECU guarda la calibración al momento: no hace falta quemar.",
                    "Si eliges un controlador que no es el de tu sonda, el AFR saldrá mal.",
                    "La ECU solo guarda un AFR de 0 a 25.5: si la recta se sale, la app avisa y no deja mandar."
                ),
                notas = emptyList()
            ),

            "tu-ecu" to AyudaPantalla(
                titulo = "Tu ECU",
                para = "Es el resumen de tu ECU: cuál está conectada, el modo (Monitoreo o Afinación) y los accesos a las herramientas.",
                pasos = listOf(
                    "Arriba ves el modelo, la versión del firmware, la firma y las lecturas por segundo.",
                    "En «Modo» cambias entre Monitoreo (solo se mira) y Afinación (los cambios van a la ECU en vivo).",
                    "En «Herramientas» están Respaldos, Mis mapas, Medidor GPS, Enlace con la ECU y Todo el .ini.",
                    "«Vehículo» abre los respaldos, registros y notas del carro. «Enviar a soporte» manda el mapa y los datos por WhatsApp.",
                    "«Desconectar» cierra la conexión con la ECU y pausa la conexión automática hasta que toques «Conectar».",
                    "Si arriba dice «Modo dashboard», la ECU no deja cambiar nada (por ejemplo, TunerStudio está conectado por USB). Toca el aviso para ver cómo volver a afinar."
                ),
                cuidado = listOf(
                    "Pasar a Afinación pide confirmar. Ahí cada cambio llega a la ECU y el motor lo usa enseguida.",
                    "Si desconectas con cambios sin quemar y apagas la ECU, se pierden. La app te pregunta antes.",
                    "Cambiar mapas en Afinación es de ST Premium. Calibrar sensores y probar salidas es libre."
                ),
                notas = emptyList()
            ),

            "conectar" to AyudaPantalla(
                titulo = "Conectar",
                para = "Aquí eliges y conectas tu ECU. Salen los módulos emparejados. Los MINI BT de tu cuenta se emparejan solos: entra con el correo de tu compra, gira la llave a ON y acerca el teléfono.",
                pasos = listOf(
                    "Gira la llave y enciende el Bluetooth del teléfono: tu módulo aparece abajo.",
                    "Módulo nuevo: con tu sesión iniciada, toca «Buscar». Si es de tu cuenta, se empareja y se activa solo, sin QR ni PIN. También sirve el QR del correo de tu compra.",
                    "Toca Conectar en tu ECU. Mientras lee, ves el avance.",
                    "Con «Conectar sola al abrir» (en Ajustes), la app se conecta sola con el último MINI BT que usaste; «Cancelar» la detiene. Si tocaste «Desconectar», espera a que toques «Conectar».",
                    "Tocar el nombre de un equipo abre «Editar»: nombre en la app y ocultarlo.",
                    "Sin ECU puedes usar «Modo demostración» o «Abrir un mapa sin ECU»."
                ),
                cuidado = listOf(
                    "Empareja el MINI BT desde esta pantalla, no desde los ajustes del teléfono: así la app comprueba que es original.",
                    "Un teléfono nuevo se empareja en los 10 minutos después de dar llave. Si pasó más, la app te dice qué hacer.",
                    "Si tu MINI BT no aparece en tu cuenta, escríbenos por WhatsApp."
                ),
                notas = emptyList()
            ),

            "cuenta" to AyudaPantalla(
                titulo = "Cuenta MotorSur",
                para = "Es tu cuenta de MotorSur, la misma del sitio. Dice si tienes ST Premium: afinar desde el teléfono, la autoafinación y el medidor GPS.",
                pasos = listOf(
                    "Escribe tu correo y contraseña del sitio y toca ENTRAR.",
                    "Con la sesión abierta ves tu estado: ST Premium activo, prueba gratis, días de regalo por tu MINI BT o sin ST Premium.",
                    "«Actualizar» le vuelve a preguntar al sitio por tu estado.",
                    "«Cerrar sesión» sale de la cuenta en este teléfono.",
                    "Abajo, «Qué es libre y qué es ST Premium» lo explica."
                ),
                cuidado = listOf(
                    "Al cerrar sesión, para afinar desde la app tendrás que entrar de nuevo.",
                    "La cuenta puede tener la app en 2 teléfonos: si entras en un tercero, sale el más viejo.",
                    "Sin señal puedes seguir hasta la fecha que dice la cuenta. Después hay que conectarse un momento."
                ),
                notas = emptyList()
            ),

            "premium" to AyudaPantalla(
                titulo = "ST Premium",
                para = "Dice si tu ECU queda en Monitoreo o puedes afinar desde el teléfono, y qué abre ST Premium: afinar, autoafinación, medidor GPS, mapas base y Mis mapas.",
                pasos = listOf(
                    "La tarjeta de arriba muestra tu estado: con candado, sin ST Premium; sin candado, abierto.",
                    "Si activaste tu MINI BT, la tarjeta dice cuántos días de ST Premium de regalo te quedan. Si ya tenías ST Premium, se suman al final.",
                    "«Lo que desbloquea» lista cada función. Tócala para entrar.",
                    "«VER MI CUENTA» o «YA TENGO CUENTA: ENTRAR» te llevan a tu cuenta.",
                    "Si aparece «DESBLOQUEAR EN MOTORSUR.EXAMPLE», abre el sitio.",
                    "Siguen libres: dashboard, registros, alertas, diagnóstico, calibrar sensores y prueba de salidas."
                ),
                cuidado = listOf(
                    "Sin ST Premium tu ECU queda en Monitoreo para los mapas: ves todo en vivo y puedes calibrar sensores y probar salidas, pero no cambiar tablas ni ajustes.",
                    "Los días de regalo no se cobran. Al terminar, si no tienes ST Premium, la app vuelve sola a lo libre."
                ),
                notas = emptyList()
            ),

            "salidas" to AyudaPantalla(
                titulo = "Prueba de salidas",
                para = "Prueba que los inyectores y las bobinas respondan: los activas desde la app, uno por uno, con el motor detenido.",
                pasos = listOf(
                    "Revisa que arriba diga «Motor detenido» (0 RPM): la ECU solo acepta la prueba así.",
                    "Toca ACTIVAR PRUEBA y confirma. Si hace falta, la app pasa a Afinación (no pide ST Premium).",
                    "En cada inyector o bobina: «Pulsos» manda pulsos, «On» la enciende y «Off» la apaga.",
                    "«Duración de los pulsos» abre los ajustes de la prueba.",
                    "Toca APAGAR PRUEBA al terminar. Si sales de la pantalla (con la flecha, el atrás del teléfono o al desconectar) o dejas la app atrás, la app la apaga."
                ),
                cuidado = listOf(
                    "Con la prueba activa, las salidas se mueven de verdad: los inyectores echan combustible y las bobinas dan chispa.",
                    "«On» deja la salida encendida sin parar: no lo uses con los inyectores ni con las bobinas conectados (así lo dice el .ini de Speeduino).",
                    "Forzar los inyectores o las bobinas puede inundar el motor o dañar las bobinas para siempre.",
                    "«Pulsos» manda pulsos a 30 Hz por la duración que pongas en «Duración de los pulsos»."
                ),
                notas = emptyList()
            ),

            "enlace" to AyudaPantalla(
                titulo = "Enlace con la ECU",
                para = "Muestra cómo va la comunicación con la ECU: cuántas lecturas por segundo llegan, cuánto tarda en responder y cuántos errores hubo. Sirve para revisar el Bluetooth o el cable y para soporte.",
                pasos = listOf(
                    "Mira «Lecturas/s» y «Respuesta» arriba; abajo están las peticiones, los reintentos, las que no tuvieron respuesta y las tramas dañadas.",
                    "En «Lecturas por segundo pedidas» elige 10, 15, 20, 25 o 30.",
                    "«Reiniciar contadores» vuelve los números a cero para medir de nuevo."
                ),
                cuidado = listOf(
                    "Más lecturas por segundo gastan más batería. Por Bluetooth a 115200 el máximo teórico es unas 77 por segundo."
                ),
                notas = emptyList()
            ),

            "ajustes" to AyudaPantalla(
                titulo = "Ajustes de la app",
                para = "Aquí cambias cómo se ve y cómo suena STuner: el tema, las animaciones, los avisos y las unidades de temperatura, mezcla, presión, boost, vacío y velocidad.",
                pasos = listOf(
                    "«Oscuro» o «Sol»: «Sol» es la versión clara, para leer la pantalla a pleno sol.",
                    "En «Animaciones» enciendes o apagas cada animación. Apagadas, todo funciona igual y se gasta menos batería.",
                    "En «Unidades» toca la que prefieras: cambia las tablas, las curvas y los datos en vivo.",
                    "En «Avisos» (si están disponibles) eliges el sonido, la vibración y las notificaciones.",
                    "En «Conexión», «Conectar sola al abrir» conecta con el último MINI BT que usaste y vuelve a conectar si se corta. «Desconectar» la pausa hasta que toques «Conectar».",
                    "«Enviar errores automáticamente» le manda a MotorSur los errores de la app para corregirlos: la versión, el modelo del teléfono, la ECU y el error. Nunca tus mapas, tus vehículos ni tu correo. Lo puedes apagar."
                ),
                cuidado = listOf(
                    "No se pueden cambiar las unidades mientras se graba un registro: termina la grabación primero."
                ),
                notas = emptyList()
            ),

            "dientes" to AyudaPantalla(
                titulo = "Registrador de dientes",
                para = "Captura la señal de la rueda fónica (el trigger) para ver los tiempos entre dientes. Con una rueda 36-1, cada vuelta muestra un diente largo: el que falta.",
                pasos = listOf(
                    "Con el motor girando (arranque o en marcha), toca CAPTURAR.",
                    "Si el .ini trae más de un registrador, elige el que quieres arriba.",
                    "Abajo ves los dientes leídos, el tiempo entre dientes en µs y los huecos.",
                    "Toca DETENER para parar la captura."
                ),
                cuidado = emptyList(),
                notas = emptyList()
            ),

            "filtros" to AyudaPantalla(
                titulo = "Filtros de la autoafinación",
                para = "Son los límites que decide si una lectura se usa o se descarta en la autoafinación de la tabla VE y del calentamiento. Salen del .ini de la ECU conectada.",
                pasos = listOf(
                    "Toca un filtro para cambiar su valor. Los que dicen «El .ini no deja cambiarlos» son fijos.",
                    "«Volver al .ini» regresa todos a los valores del .ini."
                ),
                cuidado = listOf(
                    "Los filtros se guardan en el teléfono, por vehículo, y no cambian nada en la ECU.",
                    "Hace falta una ECU conectada para verlos."
                ),
                notas = emptyList()
            ),

            "mapas-base" to AyudaPantalla(
                titulo = "Mapas base",
                para = "Son puntos de partida: cada mapa base es para un motor y un firmware. Sirven para empezar un vehículo con un mapa ya armado.",
                pasos = listOf(
                    "Toca un mapa para ver su motor y su firmware.",
                    "CREAR VEHÍCULO empieza un vehículo nuevo con ese mapa.",
                    "COMPARAR CON LA ECU CONECTADA muestra qué cambiaría antes de escribir algo en la ECU."
                ),
                cuidado = listOf(
                    "Un mapa marcado como EJEMPLO es solo para conocer la app: no lo cargues en un motor."
                ),
                notas = emptyList()
            ),

            "mis-modulos" to AyudaPantalla(
                titulo = "Mis módulos",
                para = "Lista los módulos MINI BT de tu cuenta y los que se han conectado a este teléfono, con su estado, su garantía y su número de pedido.",
                pasos = listOf(
                    "Entra con el correo de tu compra: los módulos de tu cuenta se emparejan solos en Conectar, sin QR ni PIN.",
                    "Conecta el MINI BT con internet y tu sesión iniciada: se activa solo.",
                    "Toca «Escribir el número de pedido» para anotar el de tu compra.",
                    "«Escribir por WhatsApp» abre la conversación con MotorSur."
                ),
                cuidado = listOf(
                    "Monitorear siempre es libre.",
                    "Un módulo bloqueado (robado, devuelto o cambiado por garantía) no se empareja ni se activa."
                ),
                notas = emptyList()
            ),

            "vehiculos" to AyudaPantalla(
                titulo = "Vehículos",
                para = "Un vehículo guarda sus respaldos, sus registros, su mapa y sus notas. Crea uno por carro para no mezclar los archivos.",
                pasos = listOf(
                    "NUEVO VEHÍCULO crea uno vacío; DESDE UN MAPA BASE parte de un mapa base.",
                    "Toca un vehículo para ver y editar sus datos.",
                    "Si la ECU conectada todavía no tiene vehículo, abre uno y toca «Asignar la ECU conectada»."
                ),
                cuidado = emptyList(),
                notas = emptyList()
            ),

            "vehiculo" to AyudaPantalla(
                titulo = "Vehículo",
                para = "Los datos de un carro: su nombre, el número de serie de su ECU, las notas y el taller al que se manda «Enviar a soporte». También muestra con qué ECU y firmware se conectó.",
                pasos = listOf(
                    "«Usar este vehículo» lo deja como el activo: los respaldos y registros nuevos van a él.",
                    "Escribe el nombre, la serie, las notas, el taller y su WhatsApp.",
                    "«Asignar la ECU conectada» liga la ECU de ahora a este vehículo.",
                    "En «Mapa de trabajo» elige un mapa base si todavía no tiene."
                ),
                cuidado = emptyList(),
                notas = emptyList()
            ),

            "shift-light" to AyudaPantalla(
                titulo = "Shift light",
                para = "Avisa en la pantalla cuándo hacer el shift, con LEDs que se van encendiendo y un cuadro rojo que parpadea.",
                pasos = listOf(
                    "En «Punto de shift» elige si sigue el soft cut o el hard cut de la ECU, o un valor a mano.",
                    "«Avisar antes» dice cuántas rpm antes del corte se avisa.",
                    "«LEDs desde» fija las rpm donde empiezan a encenderse.",
                    "«Cuadro rojo» y «Vibrar» se encienden o apagan por separado."
                ),
                cuidado = listOf(
                    "Las lecturas llegan por Bluetooth, así que el aviso lleva un retraso pequeño. Para competir, una luz cableada a una salida programable de la ECU es instantánea."
                ),
                notas = emptyList()
            ),

            "gps-historial" to AyudaPantalla(
                titulo = "Historial de pasadas",
                para = "Las pasadas medidas con el Medidor GPS para el vehículo activo, con sus mejores tiempos arriba.",
                pasos = listOf(
                    "Toca una pasada para ver su resultado.",
                    "Las pasadas nuevas se miden desde el dashboard, en el Medidor GPS."
                ),
                cuidado = listOf(
                    "Los tiempos cuentan desde que el carro se mueve, sin «rollout». Con el GPS del teléfono, la precisión depende de sus lecturas por segundo."
                ),
                notas = emptyList()
            ),

            "gps-pasada" to AyudaPantalla(
                titulo = "Resultado de la pasada",
                para = "Los tiempos y las velocidades de una pasada, con la gráfica de la velocidad a lo largo de ella.",
                pasos = listOf(
                    "«Ver con el registro» abre el registro del motor de esa pasada, si lo tiene.",
                    "«Compartir» arma la tarjeta con la imagen para compartirla."
                ),
                cuidado = listOf(
                    "El registro del motor solo existe si se grabó con la ECU conectada."
                ),
                notas = emptyList()
            ),

            "paginas-dashboard" to AyudaPantalla(
                titulo = "Páginas del dashboard",
                para = "Aquí ordenas, agregas o quitas las páginas del dashboard y ves las casillas de cada una.",
                pasos = listOf(
                    "Toca una página para ver sus casillas.",
                    "El ícono de cerrar quita una página: se puede volver a agregar desde las plantillas.",
                    "En «Agregar una página» elige una plantilla; se agrega al final.",
                    "«Exportar» e «Importar» sacan o meten tu dashboard.",
                    "Toca «Listo» cuando termines."
                ),
                cuidado = emptyList(),
                notas = emptyList()
            ),

            "testigos-ecu" to AyudaPantalla(
                titulo = "Testigos de la ECU",
                para = "Los testigos de la ECU en vivo: cuáles están encendidos ahora y los demás, por grupos. Los de la estrella son los favoritos que salen en el dashboard.",
                pasos = listOf(
                    "Conecta una ECU para ver sus testigos.",
                    "Arriba están los «Encendidos ahora»; abajo, cada grupo con cuántos están encendidos.",
                    "El lápiz cambia cuáles son tus favoritos."
                ),
                cuidado = emptyList(),
                notas = emptyList()
            )
        ),
        funciones = mapOf(
            // Cada entrada cuenta qué hace y qué debe saber el tunero.
            "quemar.cambios" to AyudaFuncion(
                titulo = "Cambios sin quemar",
                para = "Lo que cambias va a la RAM de la ECU: el motor ya lo usa, pero no queda guardado. QUEMAR lo pasa a la memoria permanente; STuner espera a que la ECU termine y revisa cada página. Con tu ECU, antes de cada quemado se guarda un respaldo automático.",
                cuidado = "Si apagas la llave sin quemar, la ECU vuelve a lo que tenía y esos cambios se pierden."
            ),
            "respaldos.cargar" to AyudaFuncion(
                titulo = "Cargar un respaldo",
                para = "Pasa a la RAM de la ECU lo que este respaldo tiene distinto (arriba ves la lista). No se quema solo: después la app te lleva a Quemar para que lo revises y lo quemes.",
                cuidado = "Solo con el motor apagado. Uno de otra placa no se carga. Si trae ajustes que la ECU toma al arrancar, como los cilindros, después de quemar apaga y enciende la llave. Las calibraciones de los sensores (TPS, MAP, presiones…) van aparte: un respaldo de este carro las vuelve a poner; uno de otro lado las deja como están, salvo que lo elijas."
            ),
            "mis-mapas.cargar" to AyudaFuncion(
                titulo = "Cargar y quemar",
                para = "Manda este mapa a la ECU y lo quema en un solo paso (arriba ves qué cambia). Con tu ECU, antes se guarda un respaldo automático de lo que tenía.",
                cuidado = "Solo con el motor apagado. Lo que no habías quemado se reemplaza. Si cambia algo que la ECU toma al arrancar, después apaga y enciende la llave. Las calibraciones de los sensores de este carro (TPS, MAP, presiones…) se dejan como están, salvo que elijas cargarlas."
            ),
            "reinicio" to AyudaFuncion(
                titulo = "Apaga y enciende la llave",
                para = "Quemaste un ajuste que la ECU solo toma al arrancar (cilindros, rueda fónica, inyectores…). Hasta que arranque de nuevo, STuner no deja cambiar ni quemar. Apaga la llave hasta perder la conexión, enciéndela y toca «Reconectar».",
                cuidado = "Si la ECU está conectada por USB a la PC, desconéctala: con el USB sigue encendida aunque apagues la llave."
            ),
            "calibrar-tps.guardar" to AyudaFuncion(
                titulo = "Guardar el TPS",
                para = "«Guardar cerrado» y «Guardar a fondo» pasan a la ECU la lectura del sensor de ahora (ADC) como mínimo y máximo del acelerador. Después quema para que no se pierdan.",
                cuidado = "Con el motor apagado y la llave en ON. Si apagas sin quemar, la ECU vuelve a los valores anteriores."
            ),
            "calibrar-temperatura.mandar" to AyudaFuncion(
                titulo = "Mandar la calibración",
                para = "Manda a la ECU la curva del sensor que elegiste (temperatura según el voltaje). La ECU la guarda al momento: no hace falta quemar. Arriba, «Sensor en la ECU» dice cuál tiene cargada.",
                cuidado = "Con el motor apagado y la llave en ON. Reemplaza la calibración que tenía la ECU para ese sensor."
            ),
            "calibrar-afr.mandar" to AyudaFuncion(
                titulo = "Mandar la calibración",
                para = "Manda a la ECU la tabla que convierte el voltaje de la sonda en AFR. La ECU la guarda al momento: no hace falta quemar. Arriba, «Controlador en la ECU» dice cuál tiene cargado.",
                cuidado = "Con el motor apagado. Reemplaza la calibración que tenía la ECU: si el controlador no es el de tu sonda, el AFR saldrá mal."
            ),
            "autoafinacion.aplicar" to AyudaFuncion(
                titulo = "Aplicar los cambios",
                para = "Pasa a la RAM de la ECU los cambios propuestos (celdas de la VE o puntos de la curva de calentamiento), como mucho 10 % cada uno. Después revisa y quema.",
                cuidado = "El motor los usa enseguida. Si apagas sin quemar, la ECU vuelve a lo anterior. Aplica con el carro detenido."
            ),
            "medidor-gps.pasada" to AyudaFuncion(
                titulo = "Cómo se mide la pasada",
                para = "No hay botón de salida: con el carro detenido y el GPS listo, la salida se detecta sola con el acelerómetro. Los tiempos cuentan desde que el carro se mueve, sin «rollout».",
                cuidado = "Solo en pista o lugar cerrado, nunca en la calle."
            ),
            "registros.grabar" to AyudaFuncion(
                titulo = "Grabar un registro",
                para = "Guarda en un archivo .msl todos los canales del registro del .ini, a las lecturas por segundo que dice la pantalla. Necesita la ECU conectada. DETENER lo guarda; si es muy corto, no se guarda.",
                cuidado = "Mientras grabas no puedes cambiar las unidades en Ajustes."
            ),
            "salidas.activar" to AyudaFuncion(
                titulo = "Activar la prueba",
                para = "Pone la ECU en modo de prueba para que «Pulsos», «On» y «Off» muevan los inyectores y las bobinas. La ECU solo la acepta con el motor detenido (0 RPM).",
                cuidado = "Las salidas se mueven de verdad: hay combustible y chispa. «On» las deja encendidas sin parar: no lo uses con los inyectores ni con las bobinas conectados."
            )
        )
    )

    /** Textos por idioma; por ahora solo "es". */
    @JvmField
    val idiomas: Map<String, TextosAyuda> = mapOf("es" to es)

    /**
     * Returns display text for a label key and never returns null. A hit in the resolved set wins,
     * then the same key in `es`, and finally the key itself. For example, etiqueta("entendido")
     * yields "Entendido". etiqueta("cerrar"), which is in no map, yields "cerrar", so a misspelled
     * key appears on screen as its raw id instead of failing. The language is fixed to "es" here,
     * and there is no parameter to choose another.
     */
    fun etiqueta(clave: String): String {
        // Picks the language set by looking up "es" in `idiomas`. The elvis fallback to `es` keeps
        // the result non-null even if that map had no such entry. With the current `idiomas`, both
        // branches give the same object.
        val textos = idiomas["es"] ?: es
        // The chain runs from most specific to most general. The second lookup only differs from
        // the first when `idiomas` holds a set other than `es` under "es"; a key missing from that
        // set is then still served from `es`. The final `clave` makes the return type
        // non-nullable, so this result can be used directly as text, unlike the results of
        // `pantalla` and `funcion`.
        return textos.etiquetas[clave] ?: es.etiquetas[clave] ?: clave
    }

    /**
     * Returns the help sheet for a screen id, or null. Keys must match exactly, including case.
     * pantalla("tabla-ve") gives the VE table sheet and pantalla("tabla") gives the generic table
     * sheet, but pantalla("Tabla-VE") or an id with a space gives null. Action keys live in a
     * separate map, so pantalla("quemar.cambios") is null even though pantalla("quemar") is not.
     */
    fun pantalla(clave: String): AyudaPantalla? {
        // Same language resolution as in `etiqueta`: the "es" entry of `idiomas`, or `es` itself
        // if that entry were missing.
        val textos = idiomas["es"] ?: es
        // There is no last-resort value here, so an unknown id reaches the caller as null and must
        // be handled there. A sheet that is found can still hold empty lists: "dientes" and
        // "vehiculos" have no cautions and no notes, and most other sheets pass an empty `notas`.
        return textos.pantallas[clave] ?: es.pantallas[clave]
    }

    /**
     * Returns the help card for one action, or null. Dotted keys must be given in full:
     * funcion("respaldos.cargar") returns the card about loading a backup, while
     * funcion("respaldos") returns null because that id exists only as a screen key. The keys
     * "calibrar-temperatura.mandar" and "calibrar-afr.mandar" share the same title, so callers
     * must tell them apart by key, not by title.
     */
    fun funcion(clave: String): AyudaFuncion? {
        // Resolves the language set the same way as the other two lookups. Each call repeats this
        // lookup on its own; nothing is cached between calls.
        val textos = idiomas["es"] ?: es
        // A miss in both maps yields null. Unlike a screen sheet, each card holds a single
        // `cuidado` string rather than a list of cautions, and it has no steps or notes at all.
        return textos.funciones[clave] ?: es.funciones[clave]
    }
}
