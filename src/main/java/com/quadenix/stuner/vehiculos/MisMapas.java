package com.quadenix.stuner.vehiculos;

import com.quadenix.stuner.android.PlataformaAndroid;
import com.quadenix.stuner.datos.Json;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import kotlin.jvm.functions.Function3;

/// El registro de los mapas guardados de un vehículo.
///
/// @property activo      El 'archivo' del mapa activo.
/// @property activoDesde Desde cuándo es el activo.
public final class MisMapas {

    /// Los nombres que trae el archivo.
    ///
    /// Primero el nombre del mapa, después la fecha en resolución completa, y
    /// después un duplicado opcional con guión.
    ///
    /// @property grupos `[1]` el nombre del mapa, `[2]` la fecha y `[3]`
    ///   el `-n` si se repite.
    public static final Regex patron =
        new Regex("^([A-Za-z0-9_-]+)~mapa~(\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2})(-\\d+)?\\.msq$");

    public static final List MESES = CollectionsKt.listOf(new String[]{"ene", "feb", "mar", "abr", "may", "jun", "jul", "ago", "sep", "oct", "nov", "dic"});

    public final ArrayList lista = new ArrayList();

    /// La carpeta del vehículo al que pertenecen estos mapas.
    public final CarpetaMapas carpeta;

    /// El 'archivo' del mapa activo; null si no hay o si ya no está en la lista.
    public String activo;

    /// La fecha desde la que ese mapa es el activo.
    public String activoDesde;

    /// @param carpeta La carpeta del vehículo.
    public MisMapas(CarpetaMapas carpeta) {
        this.carpeta = carpeta;

        // Los .msq de la carpeta que tienen nombre de mapa guardado.
        ArrayList nombres = carpeta.nombres();
        ArrayList<String> destino = new ArrayList<>();
        for (Object obj : nombres) {
            String nombre = (String) obj;
            // The name must match patron in full, for example
            // "name~mapa~yyyy-MM-dd_HH-mm-ss-2.msq".
            if (patron.matches(nombre)) {
                destino.add(nombre);
            }
        }
        Set<String> conocidos = CollectionsKt.toSet(destino);

        // El índice; si no se puede leer se aparta el archivo roto.
        String ruta = carpeta.ruta("mis-mapas.json");
        String contenido = ruta != null ? PlataformaAndroid.leer(ruta) : null;
        Json indice = Json.leerONulo(contenido);
        // Only a non-blank file that fails to parse is set aside. A missing or blank file just
        // gives an empty index.
        if (indice == null && contenido != null && !StringsKt.isBlank(contenido)) {
            carpeta.getApartarRoto().invoke(carpeta.getRuta(), "mis-mapas.json", contenido);
        }
        Json mapasJson = indice != null ? indice.get("mapas") : null;
        List guardados = mapasJson != null ? mapasJson.getLista() : null;
        Iterator iterator = (guardados == null ? CollectionsKt.emptyList() : guardados).iterator();
        while (iterator.hasNext()) {
            Json el = (Json) iterator.next();
            Json archivoJson = el.get("archivo");
            String archivo = archivoJson != null ? archivoJson.getTexto() : null;
            // Solo los que siguen en la carpeta, y una vez cada uno.
            if (archivo == null || !conocidos.contains(archivo) || porArchivo(archivo) != null) {
                continue;
            }
            Json nombreJson = el.get("nombre");
            String nombre = nombreJson != null ? nombreJson.getTexto() : null;
            if (nombre == null) {
                nombre = "";
            }
            // A name that cleans down to empty is replaced by one derived from the file name.
            String limpio = NombresMapasKt.limpiarNombre(nombre);
            if (limpio.length() == 0) {
                limpio = NombresMapasKt.nombreDeArchivo(archivo);
            }
            Json guardadoJson = el.get("guardado");
            String guardado = guardadoJson != null ? guardadoJson.getTexto() : null;
            if (guardado == null) {
                // archivo passed patron when conocidos was built, so group 2 is its timestamp.
                MatchResult valor = patron.matchEntire(archivo);
                String fecha = valor != null ? valor.getGroupValues().get(2) : null;
                guardado = fecha != null ? fecha : "";
            }
            this.lista.add(new MapaGuardado(archivo, limpio, guardado));
        }

        // Los que están en la carpeta pero no en el índice.
        for (String archivo : CollectionsKt.sorted(conocidos)) {
            if (porArchivo(archivo) == null) {
                String nombreDeArchivo = NombresMapasKt.nombreDeArchivo(archivo);
                MatchResult matchResult = patron.matchEntire(archivo);
                String fecha = matchResult != null ? matchResult.getGroupValues().get(2) : null;
                if (fecha == null) {
                    fecha = "";
                }
                this.lista.add(new MapaGuardado(archivo, nombreDeArchivo, fecha));
            }
        }

        Json activoJson = indice != null ? indice.get("activo") : null;
        String activo = activoJson != null ? activoJson.getTexto() : null;
        // An activo that is not in lista is cleared. activoDesde is read only when activo
        // survives, so activoDesde is null whenever activo is null.
        if (activo != null && porArchivo(activo) == null) {
            activo = null;
        }
        this.activo = activo;
        String desde = null;
        if (activo != null && indice != null) {
            Json desdeJson = indice.get("activoDesde");
            if (desdeJson != null) {
                desde = desdeJson.getTexto();
            }
        }
        this.activoDesde = desde;
    }

    /// Los mapas guardados en la [carpeta] de los archivos de la app.
    ///
    /// @param apartarRoto Guarda aparte un índice que no se pudo leer: (carpeta, nombre, contenido).
    public static MisMapas en(PlataformaAndroid plataforma, String carpeta, Function3<String, String, String, kotlin.Unit> apartarRoto) {
        return new MisMapas(new CarpetaMapas(plataforma, carpeta, apartarRoto));
    }

    /// El nombre de un mapa como se guarda (ver {@link NombresMapasKt#limpiarNombre}).
    public static String limpiarNombre(String nombre) {
        return NombresMapasKt.limpiarNombre(nombre);
    }

    /// Los mapas, los más recientes primero.
    ///
    /// @return Una copia; ordenar la lista no debe ordenar {@code lista}.
    public final ArrayList getMapas() {
        Iterable<IndexedValue<MapaGuardado>> indexed = CollectionsKt.withIndex((Iterable<MapaGuardado>) this.lista);
        Comparator<IndexedValue<MapaGuardado>> orden = (a, b) -> {
            // Newest first, using plain string order. This works because "yyyy-MM-dd_HH-mm-ss" is
            // fixed width, so text order follows time order. An empty guardado sorts last. Ties
            // keep their order in lista through the index.
            int porFecha = b.getValue().guardado.compareTo(a.getValue().guardado);
            return porFecha != 0 ? porFecha : Integer.compare(a.getIndex(), b.getIndex());
        };
        List<IndexedValue<MapaGuardado>> ordenados = CollectionsKt.sortedWith(indexed, orden);
        // This is a new list, so callers can reorder it without changing lista.
        ArrayList list = new ArrayList<>(ordenados.size());
        for (IndexedValue<MapaGuardado> value : ordenados) {
            list.add(value.getValue());
        }
        return list;
    }

    /// Aparca un mapa en el Stuner.
    ///
    /// Si ya existía un mapa con ese nombre, lo sobrescribe, porque el nombre
    /// es lo que el usuario reconoce. Si no, el 'archivo' se genera a partir
    /// del nombre del mapa y la fecha.
    ///
    /// @param nombre El nombre que le puso el usuario.
    /// @param texto  El .msq.
    /// @param fecha  "yyyy-MM-dd_HH-mm-ss".
    /// @return El mapa guardado, o null si el nombre queda vacío.
    public final MapaGuardado guardar(String nombre, String texto, String fecha) {
        String limpio = NombresMapasKt.limpiarNombre(nombre);
        if (limpio.length() == 0) {
            return null;
        }
        // porNombre ignores case, so saving "Base" overwrites the file that "base" already uses.
        MapaGuardado existente = porNombre(limpio);
        String archivo;
        if (existente != null) {
            archivo = existente.archivo;
        } else {
            // The base name is the cleaned name plus "~mapa~" plus the cleaned date. If "base.msq"
            // is taken it tries "base-2.msq", then "base-3.msq", and so on.
            String base = RespaldosAuto.limpiar(limpio) + "~mapa~" + RespaldosAuto.limpiar(fecha);
            Set conocidos = CollectionsKt.toSet(this.carpeta.nombres());
            ArrayList<String> archivos = new ArrayList<>(this.lista.size());
            for (Object obj : this.lista) {
                archivos.add(((MapaGuardado) obj).archivo);
            }
            // A name counts as taken if it is in the folder or in lista, so a new file cannot
            // collide with either.
            Set usados = SetsKt.plus(conocidos, archivos);
            // El primer "base.msq", "base-2.msq", ... que no esté ocupado.
            Iterator<Integer> iterator = SequencesKt.generateSequence(1, (Function1<Integer, Integer>) n -> n + 1).iterator();
            do {
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException("Sequence contains no element matching the predicate.");
                }
                int n = iterator.next();
                if (n == 1) {
                    archivo = base.concat(".msq");
                } else {
                    archivo = new StringBuilder(base).append("-").append(n).append(".msq").toString();
                }
            } while (usados.contains(archivo));
        }
        this.carpeta.getPlataforma().guardar(this.carpeta.getRuta(), archivo, texto);
        MapaGuardado mapaGuardado = new MapaGuardado(archivo, limpio, fecha);
        final String reemplazado = archivo;
        // Dropping every entry with this archivo before adding keeps one entry per file. An
        // overwritten map moves to the end with its new name and date.
        CollectionsKt.removeAll(this.lista, (Function1<MapaGuardado, Boolean>) mapa -> mapa.archivo.equals(reemplazado));
        this.lista.add(mapaGuardado);
        guardarIndice();
        return mapaGuardado;
    }

    /// Escribe 'mis-mapas.json' con el activo y la lista de mapas.
    public final void guardarIndice() {
        // LinkedHashMap keeps insertion order: version, activo, activoDesde, mapas.
        Pair pair = new Pair("version", Integer.valueOf(1));
        Pair pair2 = new Pair("activo", this.activo);
        Pair pair3 = new Pair("activoDesde", this.activoDesde);
        ArrayList mapas = new ArrayList<>(this.lista.size());
        for (Object next : this.lista) {
            MapaGuardado it = (MapaGuardado) next;
            Pair[] campos = {
                new Pair("archivo", it.archivo),
                new Pair("nombre", it.nombre),
                new Pair("guardado", it.guardado)
            };
            Map mapa = new LinkedHashMap<>();
            for (Pair campo : campos) {
                mapa.put(campo.getFirst(), Json.de(campo.getSecond()));
            }
            mapas.add(new Json.Objeto(mapa));
        }
        Pair[] raiz = {pair, pair2, pair3, new Pair("mapas", mapas)};
        Map mapa = new LinkedHashMap<>();
        for (Pair campo : raiz) {
            mapa.put(campo.getFirst(), Json.de(campo.getSecond()));
        }
        String contenido = new Json.Objeto(mapa).escribir();
        this.carpeta.getPlataforma().guardar(this.carpeta.getRuta(), "mis-mapas.json", contenido);
    }

    public final MapaGuardado porArchivo(String archivo) {
        for (Object obj : this.lista) {
            if (((MapaGuardado) obj).archivo.equals(archivo)) {
                return (MapaGuardado) obj;
            }
        }
        return null;
    }

    public final MapaGuardado porNombre(String nombre) {
        String limpio = NombresMapasKt.limpiarNombre(nombre);
        for (Object obj : this.lista) {
            // This returns the first entry in lista order whose stored name equals the cleaned
            // argument, ignoring case.
            if (((MapaGuardado) obj).nombre.equalsIgnoreCase(limpio)) {
                return (MapaGuardado) obj;
            }
        }
        return null;
    }
}
