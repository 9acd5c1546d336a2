package com.quadenix.stuner.ini;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Todo lo que una expresión puede consultar, sin atarse a la
 * implementación concreta ni al INI.
 */
public interface ContextoExpresion {
    /** Valor de un dato; `null` = desconocido. */
    Object valor(String nombre);

    /**
     * Elemento por nombre e índice.
     * Default para los ctx que no tienen de dónde sacarlos.
     */
    default Object elemento(String nombre, int fila) {
        // A null here makes the evaluator record the name with a [] suffix and use 0.0.
        return null;
    }

    /**
     * Función propia del contexto; `null` = no la resuelve y el
     * evaluador prueba las suyas.
     *
     * @param nombre nombre de la función.
     * @param argumentos nodos de los argumentos, SIN evaluar.
     * @param eval evaluador recursivo, para evaluar los argumentos.
     */
    default Object funcion(String nombre, ArrayList<Expresion.Nodo> argumentos, Function1<Expresion.Nodo, Object> eval) {
        // Returning null falls through to the evaluator's built-in functions, while any non-null
        // result is returned as is and skips them.
        return null;
    }
}
