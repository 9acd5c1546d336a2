package com.quadenix.stuner.ini;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Las directivas del INI: `#set`/`#unset` de símbolos y los bloques `#if`/`#else`/`#endif`.
 * Empieza con los símbolos de los ajustes que valen `true`.
 */
public final class Preprocesador {
    public final LinkedHashSet<String> simbolos = new LinkedHashSet<>();
    private final ArrayList<Bloque> pila = new ArrayList<>();

    public Preprocesador(Map<String, Boolean> ajustes) {
        for (Map.Entry<String, Boolean> ajuste : ajustes.entrySet()) {
            if (Boolean.TRUE.equals(ajuste.getValue())) {
                simbolos.add(ajuste.getKey());
            }
        }
    }

    /** ¿Se leen las líneas en este punto? Solo si todos los bloques abiertos toman su rama. */
    public boolean activo() {
        if (pila.isEmpty()) {
            return true;
        }
        Bloque bloque = pila.get(pila.size() - 1);
        return bloque.padreActivo && bloque.tomado;
    }

    /** ¿Quedó algún `#if` sin su `#endif`? */
    public boolean abierto() {
        return !pila.isEmpty();
    }

    /**
     * Aplica una línea que empieza con `#`. `#if NOMBRE` toma la rama si el símbolo está puesto,
     * `#if !NOMBRE` si no lo está. Lanza IllegalStateException con el motivo si no se puede.
     */
    public void directiva(String linea) {
        String[] partes = linea.substring(1).trim().split("\\s+", 2);
        String orden = partes[0];
        String argumento = partes.length > 1 ? partes[1].trim() : "";
        switch (orden) {
            case "if":
                pila.add(new Bloque(activo(), argumento.startsWith("!")
                        ? !simbolos.contains(argumento.substring(1).trim())
                        : simbolos.contains(argumento)));
                break;
            case "else":
                if (pila.isEmpty()) {
                    throw new IllegalStateException("#else sin #if");
                }
                Bloque bloque = pila.get(pila.size() - 1);
                bloque.tomado = !bloque.tomado;
                break;
            case "endif":
                if (pila.isEmpty()) {
                    throw new IllegalStateException("#endif sin #if");
                }
                pila.remove(pila.size() - 1);
                break;
            case "set":
                if (activo()) {
                    simbolos.add(argumento);
                }
                break;
            case "unset":
                if (activo()) {
                    simbolos.remove(argumento);
                }
                break;
            default:
                throw new IllegalStateException("directiva #" + orden);
        }
    }

    /**
     * Only tomado can change after creation. padreActivo is fixed when the block is built.
     */
    public static final class Bloque {
        public final boolean padreActivo;
        public boolean tomado;

        public Bloque(boolean padreActivo, boolean tomado) {
            this.padreActivo = padreActivo;
            this.tomado = tomado;
        }
    }
}
