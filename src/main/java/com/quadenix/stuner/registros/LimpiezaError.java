/*
 * Scrubs an error text by first masking caller-supplied sensitive strings as whole words, then
 * running a fixed chain of regex replacements over the result. The chain masks tokens, serial-like
 * codes, module names, quoted text, URL queries, file names, device paths, IP addresses, long
 * numbers and long identifiers. The patterns are shared static fields, and their order in limpiar
 * matters because each pattern sees the placeholders left by the earlier ones.
 */
package com.quadenix.stuner.registros;

import com.quadenix.stuner.tablero.ComparadorTestigos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class LimpiezaError {
    public static final Regex permiso = new Regex("eyJ[\\w-]+\\.[\\w-]+\\.[\\w-]+");
    public static final Regex serie = new Regex("\\bST[A-Z]?-\\d{4}-\\d{4}\\b");
    public static final Regex nombreModulo = new Regex("(?i)\\bZentrafo-\\w+");
    public static final Regex comillasEs = new Regex("\u00ab[^\u00bb\\n]*\u00bb");
    public static final Regex comillas = new Regex("\"[^\"\\n]{1,300}\"");
    public static final Regex consulta = new Regex("(https?://[^\\s?#\"]+)[?#][^\\s\"]*");
    public static final Regex archivo = new Regex("(?i)[^\\s/\\\\\u00ab\u00bb\"'()\\[\\]:]+\\.(msq|msl|csv|json|ini|bak|txt|log|png|jpg|bin)\\b");
    public static final Regex archivoEnRuta = new Regex("(?i)([/\\\\])[^/\\\\\\r\\n\"'\u00ab\u00bb]+\\.(msq|msl|csv|json|ini|bak|txt|log|png|jpg|bin)\\b");
    public static final Regex rutaAndroid = new Regex("(?:/(?:data/user|data/data|storage|sdcard)/|content://)[^\\s\"'\u00ab\u00bb]*");
    public static final Regex ip = new Regex("\\b\\d{1,3}(\\.\\d{1,3}){3}\\b");
    public static final Regex coordenada = new Regex("-?\\b\\d{1,3}\\.\\d{5,}\\b");
    public static final Regex telefono = new Regex("\\+\\d{1,3}[\\s-]?\\d{4}[\\s-]?\\d{4}\\b|\\b\\d{4}-\\d{4}\\b");
    public static final Regex hexLargo = new Regex("\\b[0-9A-Fa-f]{16,}\\b");
    public static final Regex idLargo = new Regex("\\b(?=[\\w-]*\\d)(?=[\\w-]*[A-Za-z])[\\w-]{20,}\\b");

    /**
     * Each sensitive value is trimmed, and values shorter than 3 characters are dropped, so an
     * entry like " ab " is never masked. Duplicates are removed before the values are sorted with
     * ComparadorTestigos.
     */
    public static String limpiar(String texto, List<String> sensibles) {
        Regex rutaWindows = RegistroErrores.Companion.getRutaWindows();
        String limpio = RegistroErrores.limpiar(texto);
        ArrayList recortados = new ArrayList<>(sensibles.size());
        Iterator iterator = sensibles.iterator();
        while (iterator.hasNext()) {
            recortados.add(StringsKt.trim((String) iterator.next()).toString());
        }
        ArrayList largos = new ArrayList<>();
        int cantidad = recortados.size();
        int indice = 0;
        while (indice < cantidad) {
            Object sensible = recortados.get(indice);
            indice++;
            if (((String) sensible).length() >= 3) {
                largos.add(sensible);
            }
        }
        // Cada texto sensible se reemplaza solo cuando aparece como palabra completa.
        for (String sensible : (List<String>) CollectionsKt.sortedWith(CollectionsKt.distinct(largos),
                new ComparadorTestigos(8))) {
            String literal = Pattern.quote(sensible);
            // Pattern.quote makes regex characters in the value literal, and (?i) ignores case.
            // The lookarounds are used instead of \b so that values that begin or end with a
            // non-word character still match. For example, "Juan" masks "juan," but leaves
            // "Juanita" intact.
            Pattern patron = Pattern.compile("(?i)(?<![\\w])" + literal + "(?![\\w])");
            limpio = patron.matcher(limpio).replaceAll("[privado]");
        }
        limpio = permiso.replace(limpio, "[permiso]");
        limpio = serie.replace(limpio, "[m\u00f3dulo]");
        limpio = nombreModulo.replace(limpio, "Zentrafo-[m\u00f3dulo]");
        limpio = comillasEs.replace(limpio, "\u00ab\u2026\u00bb");
        limpio = comillas.replace(limpio, "\"\u2026\"");
        limpio = consulta.replace(limpio, "$1?\u2026");
        // The separator and the extension are kept, so "/x/foo.log" becomes "/x/[archivo].log".
        // Android paths are then replaced whole by rutaAndroid, and bare file names are handled by
        // archivo.
        limpio = archivoEnRuta.replace(limpio, "$1[archivo].$2");
        limpio = rutaAndroid.replace(limpio, "[ruta]");
        limpio = archivo.replace(limpio, "[archivo].$1");
        limpio = ip.replace(limpio, "[ip]");
        limpio = coordenada.replace(limpio, "[n\u00famero]");
        limpio = telefono.replace(limpio, "[n\u00famero]");
        limpio = hexLargo.replace(limpio, "[id]");
        // An idLargo match needs at least one digit and one letter within 20 or more word or
        // hyphen characters, so long plain words survive. Runs of 16 or more hex digits were
        // already turned into "[id]" on the line above.
        return idLargo.replace(limpio, "[id]");
    }
}
