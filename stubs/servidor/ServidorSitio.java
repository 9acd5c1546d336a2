/*
 * SITIO DE PRUEBA (stand-in), no es el sitio real. Sirve la API que usa la cuenta de la app
 * (package com.quadenix.stuner.cuenta) en esta máquina, solo en 127.0.0.1, con el JDK y nada más.
 *
 * No tiene llaves de firma ni hace ninguna: nunca da un permiso de ST Premium, no sirve un
 * manifiesto de versiones que no puede firmar, no activa módulos y no regala días.
 * Cuentas y sesiones viven en memoria mientras corre.
 *
 * Arranque:  java stubs/servidor/ServidorSitio.java [puerto]     (puerto 8642 si no se da)
 * La app lo usa con el ajuste  -Dstuner.sitio=http://127.0.0.1:<puerto>
 *
 *   POST /app/entrar    {"correo","clave"} -> 200 {"nombre"} + Set-Cookie st_m; la primera vez
 *                       registra el correo con esa clave; clave distinta -> 401
 *   POST /app/permiso   sin sesión válida -> 401; con sesión -> 403 (nunca hay permiso)
 *   POST /app/salir     cierra la sesión de la galleta st_m -> 204
 *   GET  /app/versiones 404: no hay manifiesto firmado
 *   GET  /app/modulos   sin sesión -> 401; con sesión -> 200 {"modulos": []} (no activa ninguno)
 *   POST /app/activar   sin sesión -> 401; con sesión -> 403 (no activa módulos)
 *   POST /app/regalo    sin sesión -> 401; con sesión -> 403 (no da días)
 *   POST /app/errores   un objeto JSON -> 200 {"recibidos": n}; guarda los últimos 100 reportes
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServidorSitio {

    private final Map<String, String> claves = new ConcurrentHashMap<>();   // correo -> sha256(clave)
    private final Map<String, String> sesiones = new ConcurrentHashMap<>(); // st_m -> correo
    private final ArrayDeque<String> reportes = new ArrayDeque<>();
    private int recibidos = 0;
    private final SecureRandom azar = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        HttpServer servidor = iniciar(puerto);
        System.out.println("Sitio de prueba en http://127.0.0.1:" + servidor.getAddress().getPort());
    }

    /** Arranca el sitio de prueba en 127.0.0.1:[puerto] (0 = un puerto libre). */
    public static HttpServer iniciar(int puerto) throws IOException {
        ServidorSitio sitio = new ServidorSitio();
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/", sitio::atender);
        servidor.start();
        return servidor;
    }

    private void atender(HttpExchange x) throws IOException {
        try {
            String ruta = x.getRequestURI().getPath();
            String metodo = x.getRequestMethod();
            String cuerpo = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String clave = metodo + " " + ruta;
            switch (clave) {
                case "POST /app/entrar" -> entrar(x, cuerpo);
                case "POST /app/permiso" -> conSesion(x, () -> responder(x, 403,
                        error("Este sitio de prueba no emite permisos: no tiene llaves de firma.")));
                case "POST /app/salir" -> {
                    String sesion = galleta(x);
                    if (sesion != null) sesiones.remove(sesion);
                    responder(x, 204, null);
                }
                case "GET /app/versiones" -> responder(x, 404,
                        error("Este sitio de prueba no tiene un manifiesto firmado."));
                case "GET /app/modulos" -> conSesion(x, () -> responder(x, 200, "{\"modulos\":[]}"));
                case "POST /app/activar" -> conSesion(x, () -> responder(x, 403,
                        error("Este sitio de prueba no activa módulos.")));
                case "POST /app/regalo" -> conSesion(x, () -> responder(x, 403,
                        error("Este sitio de prueba no da días de ST Premium.")));
                case "POST /app/errores" -> errores(x, cuerpo);
                default -> responder(x, 404, error("No existe " + clave));
            }
        } catch (RuntimeException e) {
            responder(x, 500, error("Fallo del sitio de prueba: " + e));
        } finally {
            x.close();
        }
    }

    private void entrar(HttpExchange x, String cuerpo) throws IOException {
        Object leido = Json.leer(cuerpo);
        Map<?, ?> campos = leido instanceof Map<?, ?> m ? m : Map.of();
        String correo = campos.get("correo") instanceof String s ? s.trim().toLowerCase() : "";
        String clave = campos.get("clave") instanceof String s ? s : "";
        if (!correo.matches("[^@\\s]+@[^@\\s]+") || clave.isEmpty()) {
            responder(x, 400, error("Falta el correo o la clave."));
            return;
        }
        String huella = sha256(clave);
        String registrada = claves.putIfAbsent(correo, huella);
        if (registrada != null && !registrada.equals(huella)) {
            responder(x, 401, error("El correo o la clave no coinciden."));
            return;
        }
        byte[] bytes = new byte[32];
        azar.nextBytes(bytes);
        String sesion = HexFormat.of().formatHex(bytes);
        sesiones.put(sesion, correo);
        x.getResponseHeaders().add("Set-Cookie", "st_m=" + sesion + "; Path=/; HttpOnly");
        responder(x, 200, "{\"nombre\":" + Json.texto(correo.substring(0, correo.indexOf('@'))) + "}");
    }

    private synchronized void errores(HttpExchange x, String cuerpo) throws IOException {
        if (!(Json.leer(cuerpo) instanceof Map)) {
            responder(x, 400, error("El reporte no es un objeto JSON."));
            return;
        }
        reportes.addLast(cuerpo);
        while (reportes.size() > 100) reportes.removeFirst();
        recibidos++;
        responder(x, 200, "{\"recibidos\":" + recibidos + "}");
    }

    private interface Paso { void hacer() throws IOException; }

    private void conSesion(HttpExchange x, Paso paso) throws IOException {
        String sesion = galleta(x);
        if (sesion == null || !sesiones.containsKey(sesion)) {
            responder(x, 401, error("La sesión venció. Vuelve a iniciar sesión."));
        } else {
            paso.hacer();
        }
    }

    /** El valor de la galleta st_m de la petición, o null. */
    private static String galleta(HttpExchange x) {
        for (String linea : x.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String parte : linea.split(";")) {
                String p = parte.trim();
                if (p.startsWith("st_m=") && p.length() > 5) return p.substring(5);
            }
        }
        return null;
    }

    private static void responder(HttpExchange x, int estado, String json) throws IOException {
        if (json == null) {
            x.sendResponseHeaders(estado, -1);
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(estado, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(String mensaje) {
        return "{\"error\":" + Json.texto(mensaje) + "}";
    }

    private static String sha256(String texto) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(texto.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Un lector de JSON pequeño (objetos, listas, textos, números, true/false/null); null si no es JSON. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object leer(String texto) {
            try {
                Json j = new Json(texto);
                Object v = j.valor();
                j.espacio();
                return j.i == texto.length() ? v : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        static String texto(String v) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : v.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }

        private void espacio() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object valor() {
            espacio();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                espacio();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    espacio();
                    String k = cadena();
                    espacio();
                    if (s.charAt(i++) != ':') throw new IllegalArgumentException("falta ':'");
                    m.put(k, valor());
                    espacio();
                    char d = s.charAt(i++);
                    if (d == '}') return m;
                    if (d != ',') throw new IllegalArgumentException("falta ','");
                }
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                espacio();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(valor());
                    espacio();
                    char d = s.charAt(i++);
                    if (d == ']') return l;
                    if (d != ',') throw new IllegalArgumentException("falta ','");
                }
            }
            if (c == '"') return cadena();
            for (String p : new String[] {"true", "false", "null"}) {
                if (s.startsWith(p, i)) {
                    i += p.length();
                    return p.equals("null") ? null : Boolean.valueOf(p);
                }
            }
            int inicio = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            return Double.parseDouble(s.substring(inicio, i));
        }

        private String cadena() {
            if (s.charAt(i++) != '"') throw new IllegalArgumentException("falta '\"'");
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> b.append(e);
                }
            }
        }
    }
}
