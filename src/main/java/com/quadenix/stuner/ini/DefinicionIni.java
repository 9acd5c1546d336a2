/*
 * Holds a parsed INI definition as public final references and answers name and number lookups
 * over it. The constructor only stores the references it receives, so the maps and lists remain
 * the caller's objects and any later change to them shows through here. Lookups fall through
 * ordered sources: constante checks ECU constants before PC variables, and destino checks dialogs,
 * tables and curves by key before scanning tables by their 3D map name. pagina scans the page list
 * and throws when no page has the requested number. AJUSTES_CR is one fixed name-to-boolean table
 * shared by every instance.
 */
package com.quadenix.stuner.ini;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Estructura ya parseada de un INI, lista para usarse.
 */
public final class DefinicionIni {
    public final String firma;
    public final String comandoVersion;
    public final boolean littleEndian;
    /**
     * Pages in the order given; pagina scans this list front to back, so when a number repeats the
     * earliest page with it wins.
     */
    public final ArrayList<PaginaIni> paginas;
    public final int bloqueMaximo;
    public final int bloqueTablas;
    public final int esperaLecturaMs;
    public final String comandoVivo;
    public final int tamanoVivo;
    /**
     * Constants keyed by name in insertion order; a name here shadows the same name in variablesPc
     * when resolved through constante.
     */
    public final LinkedHashMap<String, Constante> constantes;
    public final LinkedHashMap<String, Constante> variablesPc;
    public final LinkedHashMap<String, Canal> canales;
    /**
     * Read by key in destino and also scanned there by each table's getMapa3d value, so one table
     * can be reached under two different names.
     */
    public final Map<String, Tabla3D> tablas;
    public final Map<String, Curva> curvas;
    public final LinkedHashMap<String, Dialogo> dialogos;
    public final ArrayList<Menu> menus;
    public final LinkedHashMap<String, String> ayudas;
    public final LinkedHashSet<String> reinicioRequerido;
    public final LinkedHashMap<String, Token> porDefecto;
    public final LinkedHashMap<String, String> comandosControlador;
    public final LinkedHashMap<String, Medidor> medidores;
    public final ArrayList<Indicador> indicadores;
    public final ArrayList<EntradaRegistro> registro;
    public final ArrayList<Registrador> registradores;
    public final List<TablaReferencia> tablasReferencia;
    public final Set<String> simbolos;
    public final ArrayList<RecargaPagina> recargas;
    public final LinkedHashSet<String> prioridadEcu;
    public final AnalisisIni analisisVe;
    public final AnalisisIni analisisWue;

    /** Ajustes con valor por defecto. */
    public static final Map<String, Boolean> AJUSTES_CR = MapsKt.mapOf(
            new Pair<>("CELSIUS", Boolean.TRUE),
            new Pair<>("LAMBDA", Boolean.FALSE),
            new Pair<>("mcu_teensy", Boolean.FALSE),
            new Pair<>("mcu_stm32", Boolean.FALSE),
            new Pair<>("COMMS_COMPAT", Boolean.FALSE),
            new Pair<>("MSDROID_COMPAT", Boolean.FALSE),
            new Pair<>("enablehardware_test", Boolean.TRUE),
            new Pair<>("resetcontrol_adv", Boolean.FALSE));

    /**
     * Stores the arguments as references, not copies, and checks none of them, so a null
     * collection is accepted here and only fails later when a lookup touches it.
     */
    public DefinicionIni(String firma, String versionExtra, String comandoVersion,
                         boolean littleEndian, ArrayList<PaginaIni> paginas,
                         int bloqueMaximo, int bloqueTablas, int esperaLecturaMs,
                         String comandoVivo, int tamanoVivo,
                         LinkedHashMap<String, Constante> constantes,
                         LinkedHashMap<String, Constante> variablesPc,
                         LinkedHashMap<String, Canal> canales,
                         Map<String, Tabla3D> tablas, Map<String, Curva> curvas,
                         LinkedHashMap<String, Dialogo> dialogos, ArrayList<Menu> menus,
                         LinkedHashMap<String, String> ayudas, LinkedHashSet<String> reinicioRequerido,
                         LinkedHashMap<String, Token> porDefecto,
                         LinkedHashMap<String, String> comandosControlador,
                         LinkedHashMap<String, Medidor> medidores,
                         ArrayList lista,
                         ArrayList<Indicador> indicadores,
                         ArrayList<EntradaRegistro> registro,
                         ArrayList<Registrador> registradores,
                         List<TablaReferencia> tablasReferencia, Set<String> simbolos,
                         LinkedHashMap ajustes, List lista2,
                         ArrayList<RecargaPagina> recargas, LinkedHashSet<String> prioridadEcu,
                         AnalisisIni analisisVe, AnalisisIni analisisWue) {
        this.firma = firma;
        this.comandoVersion = comandoVersion;
        this.littleEndian = littleEndian;
        this.paginas = paginas;
        this.bloqueMaximo = bloqueMaximo;
        this.bloqueTablas = bloqueTablas;
        this.esperaLecturaMs = esperaLecturaMs;
        this.comandoVivo = comandoVivo;
        this.tamanoVivo = tamanoVivo;
        this.constantes = constantes;
        this.variablesPc = variablesPc;
        this.canales = canales;
        this.tablas = tablas;
        this.curvas = curvas;
        this.dialogos = dialogos;
        this.menus = menus;
        this.ayudas = ayudas;
        this.reinicioRequerido = reinicioRequerido;
        this.porDefecto = porDefecto;
        this.comandosControlador = comandosControlador;
        this.medidores = medidores;
        this.indicadores = indicadores;
        this.registro = registro;
        this.registradores = registradores;
        this.tablasReferencia = tablasReferencia;
        this.simbolos = simbolos;
        this.recargas = recargas;
        this.prioridadEcu = prioridadEcu;
        this.analisisVe = analisisVe;
        this.analisisWue = analisisWue;
    }

    /**
     * Constante por nombre: primero las de la ECU; si no existe, se
     * busca entre las variables del PC. Ausente en ambas devuelve `null`.
     */
    public Constante constante(String nombre) {
        // ECU constants first: a name defined in both maps resolves to the ECU one, and the PC map
        // is read only when this lookup gives null.
        Constante c = constantes.get(nombre);
        return c != null ? c : variablesPc.get(nombre);
    }

    /** Página por número de ECU; lanza si no existe. */
    public PaginaIni pagina(int numero) {
        // Linear scan in list order; the first page whose getNumero equals numero is returned,
        // e.g. pages numbered 1, 2, 2 give the first page 2 for numero 2.
        for (Object paginaObj : paginas) {
            PaginaIni p = (PaginaIni) paginaObj;
            if (p.getNumero() == numero) return p;
        }
        // No match, including an empty page list, ends in NoSuchElementException rather than null,
        // so callers must pass a page number that exists.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    /**
     * El diálogo, tabla o curva con ese nombre; si no hay, la tabla
     * cuyo mapa 3D tenga ese nombre, o `null`.
     */
    public Object destino(String mapaX) {
        // Keys are tried in a fixed order, dialogs, then tables, then curves, and the first
        // non-null hit wins; a name used by both a dialog and a table yields the dialog.
        Object destino = this.dialogos.get(mapaX);
        if (destino == null) {
            destino = this.tablas.get(mapaX);
        }
        if (destino == null) {
            destino = this.curvas.get(mapaX);
        }
        if (destino == null) {
            // Last resort: walk the tables in the map's iteration order and return the first whose
            // getMapa3d equals mapaX; the loop ends with null when none matches, including when
            // tablas is empty.
            Iterator it = this.tablas.values().iterator();
            while (true) {
                if (!it.hasNext()) {
                    destino = null;
                    break;
                }
                Object obj = it.next();
                Tabla3D tabla = (Tabla3D) obj;
                if (tabla.getMapa3d().equals(mapaX)) {
                    destino = obj;
                    break;
                }
            }
        }
        return destino;
    }
}
