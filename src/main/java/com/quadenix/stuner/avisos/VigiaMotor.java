package com.quadenix.stuner.avisos;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Vigía del motor: convierte los valores vivos en lecturas ([leer]) y pasa cada lectura por sus
 * reglas de tiempo ([pasar]), que ponen, cambian o quitan su aviso (llave "motor:" + clave) en la
 * cola.
 */
public class VigiaMotor {

    /**
     * Mutable state; a new instance has null levels, desde 0 and seQueda false.
     */
    public static final class Estado {
        public long desde;

        public NivelAviso mostrado;

        public NivelAviso nivel;
        public boolean seQueda;

        public NivelAviso visto;
    }

    public final ColaAvisos cola;

    /** Estado de cada clave vigilada. */
    public final HashMap<String, Estado> estados = new HashMap<>();

    public VigiaMotor(ColaAvisos cola) {
        this.cola = cola;
    }

    /**
     * Lectura de [dato] con su [valor] vivo y los límites de su medidor (null = ese límite no
     * está): las bajas miran peligroBajo y alertaBaja, las altas alertaAlta y peligroAlto. Pasar
     * el de peligro da PELIGRO solo si el dato lo admite; si no, ADVERTENCIA. Dentro de los
     * límites, el nivel es null. El aviso de PELIGRO se queda cuando el valor vuelve.
     */
    public static LecturaMotor leer(DatoMotor dato, double valor, String unidades, Double peligroBajo, Double alertaBaja, Double alertaAlta, Double peligroAlto) {
        boolean bajoPeligro = dato.bajas && peligroBajo != null && valor < peligroBajo;
        boolean altoPeligro = dato.altas && peligroAlto != null && valor > peligroAlto;
        boolean bajoAlerta = dato.bajas && alertaBaja != null && valor < alertaBaja;
        boolean altoAlerta = dato.altas && alertaAlta != null && valor > alertaAlta;
        NivelAviso nivel = null;
        if (bajoPeligro || altoPeligro) {
            nivel = dato.peligro ? NivelAviso.PELIGRO : NivelAviso.ADVERTENCIA;
        } else if (bajoAlerta || altoAlerta) {
            nivel = NivelAviso.ADVERTENCIA;
        }
        boolean bajo = bajoPeligro || (!altoPeligro && bajoAlerta);
        Double limite = bajo ? (bajoPeligro ? peligroBajo : alertaBaja) : (altoPeligro ? peligroAlto : alertaAlta);
        String titulo = nivel == null ? dato.nombre : dato.nombre + (bajo ? ": por debajo del límite" : ": por encima del límite");
        String u = unidades == null || unidades.isEmpty() ? "" : " " + unidades;
        String texto = "Marca " + cifra(valor) + u + (nivel == null ? "." : "; el límite es " + cifra(limite) + u + ".");
        return new LecturaMotor(dato.clave, nivel, titulo, texto, dato.cuidado, null, nivel == NivelAviso.PELIGRO, null, null, 0L, false, true, false);
    }

    /** Lectura de un [corte] de la ECU: está cortando si alguno de sus bits está entre los [encendidos]. */
    public static LecturaMotor leer(CorteMotor corte, Collection<String> encendidos) {
        boolean corta = false;
        for (String bit : corte.bits) {
            corta = corta || encendidos.contains(bit);
        }
        return new LecturaMotor(corte.clave, corta ? corte.nivel : null, corte.titulo, corte.texto, corte.cuidado, null, corte.nivel == NivelAviso.PELIGRO, null, null, 0L, false, true, corte.sinTablero);
    }

    private static String cifra(double valor) {
        return String.format(Locale.ROOT, "%.1f", valor);
    }

    /**
     * Pasa [lectura] por las reglas de tiempo a la hora [ahoraMs]. Un nivel se muestra cuando lleva
     * sostenerMs seguido (null = al momento); mientras dura, el aviso es fijo. Si la lectura se
     * queda (seQueda), el aviso no baja de nivel hasta volver a lo normal. Vuelto a lo normal, el
     * aviso se suelta pasados soltarMs: deja de sonar (sigue = false) y se queda fijo si seQueda,
     * se va por tiempo si porTiempo, y si no, se quita. Devuelve true si la cola cambió.
     */
    public boolean pasar(LecturaMotor lectura, long ahoraMs) {
        Estado e = estados.get(lectura.getClave());
        if (e == null) {
            e = new Estado();
            estados.put(lectura.getClave(), e);
        }
        String llave = "motor:" + lectura.getClave();
        NivelAviso nivel = lectura.getNivel();
        if (nivel != e.nivel) {
            e.nivel = nivel;
            e.desde = ahoraMs;
        }
        long lleva = ahoraMs - e.desde;
        if (nivel != null) {
            Long sostener = lectura.getSostenerMs();
            if (sostener != null && lleva < sostener) {
                return false;
            }
            e.seQueda = e.seQueda || lectura.getSeQueda();
            NivelAviso mostrar = e.seQueda && e.visto != null && e.visto.compareTo(nivel) < 0 ? e.visto : nivel;
            if (mostrar == e.mostrado) {
                return false;
            }
            e.mostrado = mostrar;
            if (e.visto == null || mostrar.compareTo(e.visto) < 0) {
                e.visto = mostrar;
            }
            Long seVaMs = lectura.getSeVaMs() != null ? lectura.getSeVaMs() : mostrar.getSeVaMs();
            cola.poner(new AvisoApp(mostrar, lectura.getTitulo(), lectura.getTexto(), lectura.getCuidado(), null, null, llave, true, seVaMs, 0L, 0L, null, null, false, true, lectura.getDiscreto(), lectura.getSinTablero()));
            return true;
        }
        if (e.mostrado == null || lleva < lectura.getSoltarMs()) {
            return false;
        }
        boolean seQueda = e.seQueda;
        e.mostrado = null;
        e.visto = null;
        e.seQueda = false;
        AvisoApp a = cola.buscar(llave);
        // Closed or removed meanwhile: nothing to release.
        if (a == null) {
            return false;
        }
        if (seQueda || lectura.getPorTiempo()) {
            String texto = lectura.getTextoNormal() != null ? lectura.getTextoNormal() : a.getTexto();
            cola.poner(pasado(a, texto, seQueda));
            return true;
        }
        return cola.getAvisos().remove(a);
    }

    /** El mismo aviso, ya sin sonar; [fija] dice si se queda o se va por tiempo. */
    private static AvisoApp pasado(AvisoApp a, String texto, boolean fija) {
        return new AvisoApp(a.getNivel(), a.getTitulo(), texto, a.getCuidado(), a.getBoton(), a.getAccion(), a.getClave(), fija, a.getSeVaMs(), a.getId(), a.getDesdeMs(), a.getOtroBoton(), a.getOtraAccion(), a.getTocarHace(), false, a.getDiscreto(), a.getSinTablero());
    }

    /**
     * Olvida lo vigilado (al desconectar): los avisos que seguían vivos se quedan, ya sin sonar,
     * porque nadie los vigila. Devuelve true si la cola cambió.
     */
    public boolean reiniciar() {
        boolean cambio = false;
        for (Map.Entry<String, Estado> par : estados.entrySet()) {
            AvisoApp a = cola.buscar("motor:" + par.getKey());
            if (par.getValue().mostrado != null && a != null && a.getSigue()) {
                cola.poner(pasado(a, a.getTexto(), true));
                cambio = true;
            }
        }
        estados.clear();
        return cambio;
    }
}
