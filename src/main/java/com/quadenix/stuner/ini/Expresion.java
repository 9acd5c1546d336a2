/*
 * Parses INI formula text once into a tree of Nodo objects and evaluates that tree against a
 * ContextoExpresion. de trims the text, reuses a cached Expresion for the same trimmed text, and
 * otherwise builds one from LectorExpresion and stores it in the static cache. getVariables walks
 * the tree on its first call to list the data names a formula reads. evaluar creates a fresh
 * Evaluador per call, which walks the tree recursively, asks the context for values, indexed
 * elements and functions, and records what it could not resolve in an optional set while
 * substituting 0 so evaluation continues.
 */
package com.quadenix.stuner.ini;

import com.quadenix.stuner.ecu.Ejes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;

/**
 * Fórmula del INI ya parseada, p. ej. `{ rpm > 0 ? a : b }`. Los datos
 * del mundo se piden a [ContextoExpresion].
 */
public final class Expresion {
    /**
     * Shared by every caller and keyed by trimmed source text, so "  a+b " and "a+b" map to the
     * same parsed formula; no code here removes entries.
     */
    public static final ConcurrentHashMap<String, Expresion> cache;
    public final String fuente;
    public final Nodo raiz;
    /**
     * Filled on the first getVariables call and reused afterwards, so the tree is walked at most
     * once per instance.
     */
    public final Lazy<Set<String>> variables$delegate;

    static {
        cache = new ConcurrentHashMap<>();
    }

    public Expresion(String fuente, Nodo raiz) {
        this.fuente = fuente;
        this.raiz = raiz;
        this.variables$delegate = LazyKt.lazy(() -> {
            LinkedHashSet<String> nombres = new LinkedHashSet<>();
            juntarVariables(raiz, nombres);
            return nombres;
        });
    }

    /** Los nombres de dato que MENCIONA — para saber qué pedir. */
    public final Set<String> getVariables() {
        return this.variables$delegate.getValue();
    }

    /** Los nombres de `Variable` e `Indice` bajo `n`, en el orden en que aparecen. */
    private static void juntarVariables(Nodo n, Set<String> nombres) {
        // Collects names in visit order while the set drops repeats: "x[i] + y * x" gives x, i, y.
        // Function names from Llamada are not added, only names inside its arguments, and Numero
        // and Cadena add nothing.
        if (n instanceof Nodo.Variable) {
            nombres.add(((Nodo.Variable) n).nombre);
        } else if (n instanceof Nodo.Indice) {
            nombres.add(((Nodo.Indice) n).nombre);
            juntarVariables(((Nodo.Indice) n).indice, nombres);
        } else if (n instanceof Nodo.Unario) {
            juntarVariables(((Nodo.Unario) n).e, nombres);
        } else if (n instanceof Nodo.Binario) {
            juntarVariables(((Nodo.Binario) n).a, nombres);
            juntarVariables(((Nodo.Binario) n).b, nombres);
        } else if (n instanceof Nodo.Condicional) {
            juntarVariables(((Nodo.Condicional) n).c, nombres);
            juntarVariables(((Nodo.Condicional) n).si, nombres);
            juntarVariables(((Nodo.Condicional) n).no, nombres);
        } else if (n instanceof Nodo.Llamada) {
            for (Nodo argumento : ((Nodo.Llamada) n).argumentos) {
                juntarVariables(argumento, nombres);
            }
        }
    }

    /**
     * La expresión de una fórmula del INI (el texto entre llaves, sin ellas); cada texto se lee
     * una vez y queda en [cache]. Lanza IllegalArgumentException si el texto no es una fórmula.
     */
    public static Expresion de(String fuente) {
        // Trimming before the lookup makes surrounding whitespace irrelevant both for the cache
        // key and for the stored fuente.
        String limpio = fuente.trim();
        Expresion hecha = cache.get(limpio);
        // Only a miss calls the parser, and the put follows the parse, so a text that fails to
        // parse is never stored and throws again on every call.
        if (hecha == null) {
            hecha = new Expresion(limpio, new LectorExpresion(limpio).leer());
            cache.put(limpio, hecha);
        }
        return hecha;
    }

    /** Evalúa contra `ctx`; lo que no se resuelve se anota en `set` si no es `null`. */
    public final Object evaluar(ContextoExpresion ctx, Set<String> set) {
        // A new Evaluador per call keeps no state between evaluations; set may be null to skip
        // collecting unresolved names.
        return new Evaluador(ctx, set).eval(this.raiz);
    }

    @Override
    public final String toString() {
        return "{ " + this.fuente + " }";
    }

    /** Nodo del AST: o un valor, o un operador con sus hijos. */
    public static abstract class Nodo {

        /**
         * Indexed read "nombre[indice]": the index is a subtree that is evaluated and truncated to
         * int before the context is asked.
         */
        public static final class Indice extends Nodo {
            public final String nombre;
            public final Nodo indice;

            public Indice(String nombre, Nodo indice) {
                this.nombre = nombre;
                this.indice = indice;
            }
        }

        public static final class Variable extends Nodo {
            public final String nombre;

            public Variable(String nombre) {
                this.nombre = nombre;
            }
        }

        public static final class Cadena extends Nodo {
            public final String v;

            public Cadena(String v) {
                this.v = v;
            }
        }

        /**
         * Ternary "c ? si : no"; eval runs only the branch chosen by c.
         */
        public static final class Condicional extends Nodo {
            public final Nodo c;
            public final Nodo si;
            public final Nodo no;

            public Condicional(Nodo c, Nodo si, Nodo no) {
                this.c = c;
                this.si = si;
                this.no = no;
            }
        }

        /**
         * Function call; argumentos stay unevaluated nodes so a context function can decide which
         * of them to evaluate.
         */
        public static final class Llamada extends Nodo {
            public final String nombre;
            public final ArrayList<Nodo> argumentos;

            public Llamada(String nombre, ArrayList<Nodo> argumentos) {
                this.nombre = nombre;
                this.argumentos = argumentos;
            }
        }

        /**
         * Two-operand operator identified by its text in op, which eval matches exactly.
         */
        public static final class Binario extends Nodo {
            public final String op;
            public final Nodo a;
            public final Nodo b;

            public Binario(String op, Nodo a, Nodo b) {
                this.op = op;
                this.a = a;
                this.b = b;
            }
        }

        public static final class Unario extends Nodo {
            public final String op;
            public final Nodo e;

            public Unario(String op, Nodo e) {
                this.op = op;
                this.e = e;
            }
        }

        public static final class Numero extends Nodo {
            public final double v;

            public Numero(double v) {
                this.v = v;
            }
        }
    }

    /** Evaluador recursivo del AST contra un [ContextoExpresion]. */
    public static final class Evaluador {
        public final ContextoExpresion ctx;
        /**
         * Names eval could not resolve: plain for variables, "name[]" for indexed reads and
         * "name()" for unknown functions; null turns recording off.
         */
        public final Set<String> desconocidas;

        public Evaluador(ContextoExpresion ctx, Set<String> set) {
            this.ctx = ctx;
            this.desconocidas = set;
        }

        /** Argumento `i` ya evaluado, o 0 si no existe. */
        public static final double argumento(int i, ArrayList arrayList) {
            // An out-of-range i yields 0, so pow with a single argument computes x to the power 0,
            // which is 1.
            return ((Number) (i >= 0 && i < arrayList.size() ? arrayList.get(i) : Double.valueOf(0.0d))).doubleValue();
        }

        /**
         * Each Nodo subtype handled here maps to one branch; numbers, comparisons and logic
         * results come back as Double, so true is 1.0 and false 0.0, while strings pass through as
         * String.
         */
        public final Object eval(Nodo n) {
            if (n instanceof Nodo.Numero) {
                return Double.valueOf(((Nodo.Numero) n).v);
            }
            if (n instanceof Nodo.Cadena) {
                return ((Nodo.Cadena) n).v;
            }
            if (n instanceof Nodo.Variable) {
                String nombre = ((Nodo.Variable) n).nombre;
                // A null from the context is recorded and replaced by 0.0, so a formula over
                // missing data still evaluates instead of failing.
                Object valor = this.ctx.valor(nombre);
                if (valor != null) {
                    return valor;
                }
                Set<String> set = this.desconocidas;
                if (set != null) {
                    set.add(nombre);
                }
                return Double.valueOf(0.0d);
            }
            if (n instanceof Nodo.Unario) {
                Nodo.Unario unario = (Nodo.Unario) n;
                Object operando = eval(unario.e);
                String op = unario.op;
                // "~" cuts the operand to long before complementing: a numeric operand of 5.7
                // becomes 5, whose complement is -6. Any op other than "!", "-" and "~" returns
                // the operand's numeric value unchanged.
                switch (op) {
                    case "!":
                        return Double.valueOf(Ejes.esVerdad(operando) ? 0.0d : 1.0d);
                    case "-":
                        return Double.valueOf(-Ejes.aNumero(operando));
                    case "~":
                        return Double.valueOf(~((long) Ejes.aNumero(operando)));
                    default:
                        return Double.valueOf(Ejes.aNumero(operando));
                }
            }
            if (n instanceof Nodo.Condicional) {
                Nodo.Condicional condicional = (Nodo.Condicional) n;
                // Only the selected branch runs, so unknown names in the other branch are not
                // recorded.
                return Ejes.esVerdad(eval(condicional.c)) ? eval(condicional.si) : eval(condicional.no);
            }
            if (n instanceof Nodo.Binario) {
                Nodo.Binario binario = (Nodo.Binario) n;
                String op = binario.op;
                Nodo izquierda = binario.a;
                Nodo derecha = binario.b;
                // Java's && and || short-circuit, so the right side is evaluated, and its unknowns
                // recorded, only when the left side does not decide the result.
                if (op.equals("&&")) {
                    return (Ejes.esVerdad(eval(izquierda)) && Ejes.esVerdad(eval(derecha))) ? Double.valueOf(1.0d) : Double.valueOf(0.0d);
                }
                if (op.equals("||")) {
                    return (Ejes.esVerdad(eval(izquierda)) || Ejes.esVerdad(eval(derecha))) ? Double.valueOf(1.0d) : Double.valueOf(0.0d);
                }
                // Every remaining operator evaluates the left operand and then the right, both
                // always.
                Object valorA = eval(izquierda);
                Object valorB = eval(derecha);
                if (op.equals("==") || op.equals("!=")) {
                    boolean iguales;
                    // Text comparison happens only when both sides are String; a mixed pair is
                    // compared after converting each through Ejes.aNumero.
                    if ((valorA instanceof String) && (valorB instanceof String)) {
                        iguales = valorA.equals(valorB);
                    } else {
                        iguales = Ejes.aNumero(valorA) == Ejes.aNumero(valorB);
                    }
                    return iguales == op.equals("==") ? Double.valueOf(1.0d) : Double.valueOf(0.0d);
                }
                // "+" concatenates when either side is a String, formatting each with textoDe: 2.0
                // + "x" gives "2x".
                if (op.equals("+") && ((valorA instanceof String) || (valorB instanceof String))) {
                    return textoDe(valorA) + textoDe(valorB);
                }
                double aNumero = Ejes.aNumero(valorA);
                double aNumero2 = Ejes.aNumero(valorB);
                // Bitwise operators truncate both operands to long, and shifts truncate the count
                // to int, which Java masks to its low six bits for a long: 1 << 3 gives 8.0. "%"
                // and "/" use double arithmetic, so -7 % 3 gives -1.0 and dividing by 0 gives
                // Infinity or NaN instead of throwing.
                switch (op) {
                    case "%":
                        return Double.valueOf(aNumero % aNumero2);
                    case "&":
                        return Double.valueOf(((long) aNumero) & ((long) aNumero2));
                    case "*":
                        return Double.valueOf(aNumero * aNumero2);
                    case "+":
                        return Double.valueOf(aNumero + aNumero2);
                    case "-":
                        return Double.valueOf(aNumero - aNumero2);
                    case "/":
                        return Double.valueOf(aNumero / aNumero2);
                    case "<":
                        return aNumero < aNumero2 ? Double.valueOf(1.0d) : Double.valueOf(0.0d);
                    case ">":
                        return aNumero > aNumero2 ? Double.valueOf(1.0d) : Double.valueOf(0.0d);
                    case "^":
                        return Double.valueOf(((long) aNumero) ^ ((long) aNumero2));
                    case "|":
                        return Double.valueOf(((long) aNumero) | ((long) aNumero2));
                    case "<<":
                        return Double.valueOf(((long) aNumero) << ((int) aNumero2));
                    case "<=":
                        return aNumero <= aNumero2 ? Double.valueOf(1.0d) : Double.valueOf(0.0d);
                    case ">=":
                        return aNumero >= aNumero2 ? Double.valueOf(1.0d) : Double.valueOf(0.0d);
                    case ">>":
                        return Double.valueOf(((long) aNumero) >> ((int) aNumero2));
                    default:
                        break;
                }
                // An op text matched by none of the cases reaches here and aborts the whole
                // evaluation.
                throw new IllegalStateException("Operador ".concat(op));
            }
            if (!(n instanceof Nodo.Llamada)) {
                if (n instanceof Nodo.Indice) {
                    Nodo.Indice indice = (Nodo.Indice) n;
                    String nombreIndice = indice.nombre;
                    // The index is truncated toward zero, so 2.9 reads element 2 and -0.5 reads
                    // element 0.
                    Object elemento = this.ctx.elemento(nombreIndice, (int) Ejes.aNumero(eval(indice.indice)));
                    if (elemento != null) {
                        return elemento;
                    }
                    Set<String> set2 = this.desconocidas;
                    if (set2 != null) {
                        set2.add(nombreIndice.concat("[]"));
                    }
                    return Double.valueOf(0.0d);
                }
                // Reached only by a Nodo subclass other than those handled above.
                throw new NoWhenBranchMatchedException();
            }
            Nodo.Llamada llamada = (Nodo.Llamada) n;
            String nombreFuncion = llamada.nombre;
            ArrayList<Nodo> argumentos = llamada.argumentos;
            // The context is asked first with the raw argument nodes and this::eval, so a non-null
            // result overrides a built-in of the same name, such as max.
            Object funcion = this.ctx.funcion(nombreFuncion, argumentos, (Function1<Nodo, Object>) this::eval);
            if (funcion != null) {
                return funcion;
            }
            // Built-ins see every argument already converted to a number, evaluated left to right,
            // even for an unknown function or isAdvancedMathAvailable.
            ArrayList<Double> valores = new ArrayList<>(argumentos.size());
            for (Nodo argumento : argumentos) {
                valores.add(Double.valueOf(Ejes.aNumero(eval(argumento))));
            }
            double valor;
            switch (nombreFuncion) {
                case "abs":
                    valor = Math.abs(argumento(0, valores));
                    break;
                case "cos":
                    valor = Math.cos(argumento(0, valores));
                    break;
                case "exp":
                    valor = Math.exp(argumento(0, valores));
                    break;
                case "log":
                    valor = Math.log(argumento(0, valores));
                    break;
                // max and min take all arguments rather than the first one or two; with no
                // arguments they give 0.
                case "max": {
                    Double maximo = valores.isEmpty() ? null : Collections.max(valores);
                    valor = maximo != null ? maximo : 0.0d;
                    break;
                }
                case "min": {
                    Double minimo = valores.isEmpty() ? null : Collections.min(valores);
                    valor = minimo != null ? minimo : 0.0d;
                    break;
                }
                case "pow":
                    valor = Math.pow(argumento(0, valores), argumento(1, valores));
                    break;
                case "sin":
                    valor = Math.sin(argumento(0, valores));
                    break;
                case "tan":
                    valor = Math.tan(argumento(0, valores));
                    break;
                case "ceil":
                    valor = Math.ceil(argumento(0, valores));
                    break;
                case "sqrt":
                    valor = Math.sqrt(argumento(0, valores));
                    break;
                case "floor":
                    valor = Math.floor(argumento(0, valores));
                    break;
                case "isNaN":
                    valor = Double.isNaN(argumento(0, valores)) ? 1.0d : 0.0d;
                    break;
                case "log10":
                    valor = Math.log10(argumento(0, valores));
                    break;
                case "round":
                    // Math.rint rounds halves to the even neighbour: 2.5 gives 2.0 and 3.5 gives
                    // 4.0.
                    valor = Math.rint(argumento(0, valores));
                    break;
                case "isAdvancedMathAvailable":
                    valor = 1.0d;
                    break;
                default:
                    // An unknown name is recorded as "name()" and yields 0, after its arguments
                    // have already been evaluated and any unknowns inside them recorded.
                    Set<String> set3 = this.desconocidas;
                    if (set3 != null) {
                        set3.add(nombreFuncion.concat("()"));
                    }
                    valor = 0.0d;
                    break;
            }
            return Double.valueOf(valor);
        }

        /** Texto de un valor; los Double enteros van sin decimales. */
        public static String textoDe(Object obj) {
            // A Double whose value is whole and below Long.MAX_VALUE in magnitude prints as a
            // long: 3.0 gives "3", 2.5 gives "2.5". NaN fails the floor test and Infinity the
            // magnitude test, so both print through toString as "NaN" and "Infinity"; non-Double
            // values also use toString.
            return ((obj instanceof Double) && ((Number) obj).doubleValue() == Math.floor(((Number) obj).doubleValue()) && Math.abs(((Number) obj).doubleValue()) < Long.MAX_VALUE) ? String.valueOf((long) ((Number) obj).doubleValue()) : obj.toString();
        }
    }

}
