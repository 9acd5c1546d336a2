/*
 * Holds the dashboard's indicator list and answers lookups by group and by id, and builds the
 * favourites. favoritos walks the ids in Testigos.RECOMENDADOS in order and resolves each one to a
 * group through Testigos.CONOCIDOS. It then picks an indicator from this list using porId and
 * delGrupo, and tracks the ids already placed so that no indicator fills two slots.
 */
package com.quadenix.stuner.tablero;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class ListaTestigos {
    public final List testigos;
    public final int ocultos;
    
    public ListaTestigos(int ocultos, List testigos) {
        this.testigos = testigos;
        this.ocultos = ocultos;
    }
    
    /**
     * The scan keeps list order and compares groups with ==. A group with no members gives an
     * empty list.
     */
    public final ArrayList delGrupo(GrupoTestigo grupo) {
        ArrayList delGrupo = new ArrayList<>();
        List testigos = this.testigos;
        int cantidad = testigos.size();
        int i = 0;
        while (i < cantidad) {
            Object testigo = testigos.get(i);
            i++;
            if (((Testigo) testigo).grupo == grupo) {
                delGrupo.add(testigo);
            }
        }
        return delGrupo;
    }
    
    /**
     * Un favorito por cada recomendado de grupo conocido: el elegido para ese lugar, si no el
     * recomendado, si no cualquiera del grupo; nunca el mismo testigo dos veces.
     */
    public final ArrayList favoritos(List elegidos) {
        // The ids already placed are shared across all slots, so an indicator taken for an earlier
        // slot is skipped in later ones.
        LinkedHashSet usados = new LinkedHashSet<>();
        Iterable recomendados = Testigos.RECOMENDADOS;
        ArrayList favoritos = new ArrayList<>();
        // lugar advances even when a slot yields no favourite, so Favorito.lugar always matches
        // the position in RECOMENDADOS and the index read from elegidos.
        int lugar = 0;
        for (Object recomendado : recomendados) {
            int siguiente = lugar + 1;
            Favorito favorito = null;
            if (lugar < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            String id = (String) recomendado;
            Testigos instancia = Testigos.INSTANCE;
            List conocidos = Testigos.CONOCIDOS;
            int cantidadConocidos = conocidos.size();
            int i = 0;
            Object encontrado;
            // This finds the first known entry with the recommended id. If none exists, the group
            // stays null and the slot is skipped.
            do {
                if (i >= cantidadConocidos) {
                    encontrado = null;
                    break;
                }
                encontrado = conocidos.get(i);
                i++;
            } while (!((Testigos.Conocido) encontrado).getId().equals(id));
            Testigos.Conocido conocido = (Testigos.Conocido) encontrado;
            GrupoTestigo grupo;
            if (conocido != null) {
                grupo = conocido.getGrupo();
            } else {
                grupo = null;
            }
            if (grupo != null) {
                // Candidates are tried in this order: the caller's choice at this slot (when
                // elegidos has one), then the recommended id. For example, with elegidos ["b"] and
                // recommended "a", the order is b, then a, then the group members. Ids that porId
                // cannot find are dropped.
                List ids = ArraysKt.filterNotNull(new String[]{elegidos != null
                        ? (String) CollectionsKt.getOrNull(elegidos, lugar) : null, id});
                ArrayList candidatos = new ArrayList<>();
                int cantidadIds = ids.size();
                int j = 0;
                while (j < cantidadIds) {
                    Object candidatoId = ids.get(j);
                    j++;
                    Testigo testigo = porId((String) candidatoId);
                    if (testigo != null) {
                        candidatos.add(testigo);
                    }
                }
                // Every member of the group is appended as a fallback. A chosen id from a
                // different group is rejected by the group check in the loop below.
                List opciones = CollectionsKt.plus(candidatos, delGrupo(grupo));
                int cantidadOpciones = opciones.size();
                int k = 0;
                Object opcion;
                Testigo testigo;
                do {
                    if (k >= cantidadOpciones) {
                        opcion = null;
                        break;
                    }
                    opcion = opciones.get(k);
                    k++;
                    testigo = (Testigo) opcion;
                } while (testigo.grupo != grupo || usados.contains(testigo.id));
                Testigo elegido = (Testigo) opcion;
                // When every option is exhausted, the slot produces no favourite and later slots
                // are still filled.
                if (elegido != null) {
                    usados.add(elegido.id);
                    favorito = new Favorito(lugar, elegido, grupo);
                }
            }
            if (favorito != null) {
                favoritos.add(favorito);
            }
            lugar = siguiente;
        }
        return favoritos;
    }
    
    /**
     * El testigo de este id, o null si no está.
     */
    public final Testigo porId(String id) {
        // This is a linear search that returns the first indicator whose id equals the argument,
        // or null when there is none.
        List testigos = this.testigos;
        int cantidad = testigos.size();
        int i = 0;
        while (true) {
            Object testigo;
            if (i < cantidad) {
                testigo = testigos.get(i);
                i++;
                if (!((Testigo) testigo).id.equals(id)) {
                    continue;
                }
            } else {
                testigo = null;
            }
            return (Testigo) testigo;
        }
    }
}
