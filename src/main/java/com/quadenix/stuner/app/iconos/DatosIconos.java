package com.quadenix.stuner.app.iconos;

import java.util.Map;

/**
 * Galeria de iconos de Stuner, guardados como fragmentos SVG por nombre:
 *  - {@link #categoria}: siluetas coloreadas; los marcadores {@code @B},
 *    {@code @L} y {@code @D} se sustituyen por el color base, claro y oscuro.
 *  - {@link #linea}: iconos de lineas finas (24x24) en currentColor.
 */
public abstract class DatosIconos {

    /* Siluetas coloreadas con marcadores de color @B, @L y @D. */
    public static final Map<String, String> categoria = kotlin.collections.MapsKt.mapOf(
            kotlin.TuplesKt.to("inyector",
                    "<rect x=\"20\" y=\"1.5\" width=\"8\" height=\"4\" rx=\"1.2\" fill=\"@D\"/>"
                            + " <rect x=\"17.5\" y=\"4\" width=\"13\" height=\"8\" rx=\"2.2\" fill=\"@D\"/>"
                            + " <rect x=\"14\" y=\"10.5\" width=\"20\" height=\"20\" rx=\"4.5\" fill=\"@B\"/>"
                            + " <rect x=\"16.3\" y=\"12.5\" width=\"4.6\" height=\"15.5\" rx=\"2.3\" fill=\"@L\" opacity=\".8\"/>"
                            + " <rect x=\"29.2\" y=\"12.5\" width=\"2.6\" height=\"15.5\" rx=\"1.3\" fill=\"@D\" opacity=\".45\"/>"
                            + " <rect x=\"12.5\" y=\"22.5\" width=\"23\" height=\"4.2\" rx=\"2.1\" fill=\"@D\"/>"
                            + " <path d=\"M18 30.5h12l-3.2 7.5h-5.6z\" fill=\"@B\"/>"
                            + " <path d=\"M24 38.5L14.5 47h19z\" fill=\"@L\" opacity=\".28\"/>"
                            + " <circle cx=\"18.5\" cy=\"44.2\" r=\"1.5\" fill=\"@L\"/>"
                            + "<circle cx=\"24\" cy=\"45.6\" r=\"1.5\" fill=\"@L\"/>"
                            + "<circle cx=\"29.5\" cy=\"44.2\" r=\"1.5\" fill=\"@L\"/>"),
            kotlin.TuplesKt.to("bujia",
                    "<g transform=\"rotate(-20 24 24)\">"
                            + " <rect x=\"21.2\" y=\"0.5\" width=\"5.6\" height=\"5.5\" rx=\"1.4\" fill=\"@D\"/>"
                            + " <rect x=\"19\" y=\"5\" width=\"10\" height=\"16\" rx=\"3.2\" fill=\"@L\"/>"
                            + " <rect x=\"20.6\" y=\"7\" width=\"2.4\" height=\"12\" rx=\"1.2\" fill=\"#fff\" opacity=\".7\"/>"
                            + " <rect x=\"19\" y=\"10.5\" width=\"10\" height=\"1.4\" fill=\"@D\" opacity=\".3\"/>"
                            + " <rect x=\"19\" y=\"14.5\" width=\"10\" height=\"1.4\" fill=\"@D\" opacity=\".3\"/>"
                            + " <path d=\"M15.5 21h17l-1.4 7.5h-14.2z\" fill=\"@B\"/>"
                            + " <path d=\"M15.5 21h5l-.4 7.5h-3.2z\" fill=\"@L\" opacity=\".5\"/>"
                            + " <path d=\"M27 21h5.5l-1.4 7.5h-4.6z\" fill=\"@D\" opacity=\".35\"/>"
                            + " <rect x=\"19.3\" y=\"28.5\" width=\"9.4\" height=\"9\" fill=\"@D\"/>"
                            + " <path d=\"M19.3 30.7h9.4M19.3 33.2h9.4M19.3 35.7h9.4\" stroke=\"@B\" stroke-width=\"1\"/>"
                            + " <rect x=\"23\" y=\"37.5\" width=\"2\" height=\"3\" fill=\"@L\"/>"
                            + " <path d=\"M27.5 37.5v6h-4\" fill=\"none\" stroke=\"@D\" stroke-width=\"2.2\" stroke-linejoin=\"round\"/>"
                            + " </g> <path d=\"M36 33.5l1.7 4.6 4.6 1.7-4.6 1.7-1.7 4.6-1.7-4.6-4.6-1.7 4.6-1.7z\" fill=\"#fff3c9\"/>"
                            + " <path d=\"M42.5 30l.8 2.1 2.1.8-2.1.8-.8 2.1-.8-2.1-2.1-.8 2.1-.8z\" fill=\"@L\"/>"),
            kotlin.TuplesKt.to("arranque",
                    "<circle cx=\"24\" cy=\"24\" r=\"21.5\" fill=\"#39414d\"/>"
                            + " <path d=\"M7.5 17.5a18 18 0 0 1 24-11.2\" stroke=\"#6b7584\" stroke-width=\"2.2\" fill=\"none\" stroke-linecap=\"round\"/>"
                            + " <circle cx=\"24\" cy=\"24\" r=\"17\" fill=\"@D\"/>"
                            + " <circle cx=\"24\" cy=\"24\" r=\"14.2\" fill=\"@B\"/>"
                            + " <path d=\"M13.5 20.5a11 11 0 0 1 9.5-7.6\" stroke=\"@L\" stroke-width=\"2.8\" fill=\"none\" stroke-linecap=\"round\" opacity=\".75\"/>"
                            + " <path d=\"M35.2 27a11.6 11.6 0 0 1-8.2 8.4\" stroke=\"@D\" stroke-width=\"2.2\" fill=\"none\" stroke-linecap=\"round\" opacity=\".5\"/>"
                            + " <path d=\"M19.2 19.6a7.4 7.4 0 1 0 9.6 0\" stroke=\"#fff\" stroke-width=\"2.8\" fill=\"none\" stroke-linecap=\"round\"/>"
                            + " <path d=\"M24 15.6v8.2\" stroke=\"#fff\" stroke-width=\"2.8\" stroke-linecap=\"round\"/>"),
            kotlin.TuplesKt.to("disco",
                    "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(63)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(81)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(99)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(117)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(135)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(153)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(171)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(189)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(207)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(225)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(243)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(261)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(279)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(297)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(315)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(333)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(351)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(369)\"/>"
                            + "<rect x=\"-1.7\" y=\"-18.6\" width=\"3.4\" height=\"5.2\" rx=\".6\" fill=\"@B\" transform=\"translate(22 27) rotate(387)\"/>"
                            + " <circle cx=\"22\" cy=\"27\" r=\"14\" fill=\"@B\"/>"
                            + " <path d=\"M11.5 20.5a12 12 0 0 1 13.5-6.2\" stroke=\"@L\" stroke-width=\"2.6\" fill=\"none\" stroke-linecap=\"round\" opacity=\".85\"/>"
                            + " <circle cx=\"22\" cy=\"27\" r=\"9\" fill=\"@D\" opacity=\".35\"/>"
                            + " <circle cx=\"22\" cy=\"27\" r=\"5\" fill=\"@D\"/>"
                            + " <circle cx=\"22\" cy=\"27\" r=\"2\" fill=\"@L\"/>"
                            + " <rect x=\"-3.2\" y=\"-6\" width=\"6.4\" height=\"12\" rx=\"1.8\" fill=\"#9aa6b8\" transform=\"translate(39.3 9.7) rotate(45)\"/>"
                            + " <rect x=\"-3.2\" y=\"-6\" width=\"6.4\" height=\"3.4\" rx=\"1\" fill=\"#5d6878\" transform=\"translate(39.3 9.7) rotate(45)\"/>"),
            kotlin.TuplesKt.to("cohete",
                    "<g transform=\"translate(24 24) scale(1.14) rotate(45) translate(-24 -24)\">"
                            + " <path d=\"M17.5 36.5v6M30.5 36.5v6\" stroke=\"@L\" stroke-width=\"1.8\" stroke-linecap=\"round\" opacity=\".45\"/>"
                            + " <path d=\"M24 36.5c3.6 3 3.2 7 0 11-3.2-4-3.6-8 0-11z\" fill=\"#ffa51f\"/>"
                            + " <path d=\"M24 38.3c1.8 1.9 1.7 4.3 0 6.4-1.7-2.1-1.8-4.5 0-6.4z\" fill=\"#fff1a6\"/>"
                            + " <path d=\"M17.3 23.5L10 30.8l.4 6 7-3.6zM30.7 23.5l7.3 7.3-.4 6-7-3.6z\" fill=\"@B\"/>"
                            + " <path d=\"M10 30.8l.4 6 7-3.6v-2z\" fill=\"@D\" opacity=\".45\"/>"
                            + " <rect x=\"19.6\" y=\"33.5\" width=\"8.8\" height=\"3.4\" rx=\"1\" fill=\"#5d6878\"/>"
                            + " <path d=\"M24 2.5c5.4 4.6 7.6 11.4 7.2 20.5L30.6 34H17.4l-.6-11C16.4 13.9 18.6 7.1 24 2.5z\" fill=\"#e6ebf2\"/>"
                            + " <path d=\"M27.2 6.3c2.6 4.2 3.6 9.8 3.4 16.7L30 34h-3.3l.7-11.2c.3-6.4-.1-11.6-.2-16.5z\" fill=\"#aab4c3\" opacity=\".7\"/>"
                            + " <path d=\"M24 2.5c2.9 2.5 4.9 5.6 6.1 9.4H17.9c1.2-3.8 3.2-6.9 6.1-9.4z\" fill=\"@B\"/>"
                            + " <rect x=\"22.6\" y=\"27.5\" width=\"2.8\" height=\"10\" rx=\"1.4\" fill=\"@D\"/>"
                            + " <circle cx=\"24\" cy=\"19\" r=\"4.4\" fill=\"@D\"/>"
                            + " <circle cx=\"24\" cy=\"19\" r=\"2.9\" fill=\"#1d2a3a\"/>"
                            + " <path d=\"M22.4 18.2a1.9 1.9 0 0 1 1.9-1.6\" stroke=\"#9ccdff\" stroke-width=\"1.2\" fill=\"none\" stroke-linecap=\"round\"/>"
                            + " </g>"),
            kotlin.TuplesKt.to("turbo",
                    "<path d=\"M21 11.5H40.5a3.5 3.5 0 0 1 3.5 3.5v5a3.5 3.5 0 0 1-3.5 3.5H29z\" fill=\"@B\"/>"
                            + " <rect x=\"40\" y=\"9\" width=\"5\" height=\"16.5\" rx=\"1.6\" fill=\"@D\"/>"
                            + " <path d=\"M23 13.8H38.5\" stroke=\"@L\" stroke-width=\"2\" stroke-linecap=\"round\" opacity=\".7\"/>"
                            + " <circle cx=\"21\" cy=\"27\" r=\"15.5\" fill=\"@B\"/>"
                            + " <path d=\"M9 22a13 13 0 0 1 9-9\" stroke=\"@L\" stroke-width=\"2.6\" fill=\"none\" stroke-linecap=\"round\" opacity=\".8\"/>"
                            + " <path d=\"M33 30a12.5 12.5 0 1 1-6.5-14.5\" stroke=\"@D\" stroke-width=\"2\" fill=\"none\" opacity=\".55\"/>"
                            + " <circle cx=\"21\" cy=\"27\" r=\"8\" fill=\"@D\"/>"
                            + " <path d=\"M21 27q3.5-3 2.5-7.3\" stroke=\"@L\" stroke-width=\"1.6\" fill=\"none\" stroke-linecap=\"round\" transform=\"rotate(0 21 27)\"/>"
                            + "<path d=\"M21 27q3.5-3 2.5-7.3\" stroke=\"@L\" stroke-width=\"1.6\" fill=\"none\" stroke-linecap=\"round\" transform=\"rotate(60 21 27)\"/>"
                            + "<path d=\"M21 27q3.5-3 2.5-7.3\" stroke=\"@L\" stroke-width=\"1.6\" fill=\"none\" stroke-linecap=\"round\" transform=\"rotate(120 21 27)\"/>"
                            + "<path d=\"M21 27q3.5-3 2.5-7.3\" stroke=\"@L\" stroke-width=\"1.6\" fill=\"none\" stroke-linecap=\"round\" transform=\"rotate(180 21 27)\"/>"
                            + "<path d=\"M21 27q3.5-3 2.5-7.3\" stroke=\"@L\" stroke-width=\"1.6\" fill=\"none\" stroke-linecap=\"round\" transform=\"rotate(240 21 27)\"/>"
                            + "<path d=\"M21 27q3.5-3 2.5-7.3\" stroke=\"@L\" stroke-width=\"1.6\" fill=\"none\" stroke-linecap=\"round\" transform=\"rotate(300 21 27)\"/>"
                            + " <circle cx=\"21\" cy=\"27\" r=\"2.2\" fill=\"@L\"/>"),
            kotlin.TuplesKt.to("ventilador",
                    "<circle cx=\"24\" cy=\"24\" r=\"20\" fill=\"none\" stroke=\"@D\" stroke-width=\"3.2\"/>"
                            + " <g transform=\"rotate(0 24 24)\">"
                            +
                            "<path d=\"M24 24C21.5 17 24 9.5 30.5 7.8c2.6 5.6.4 12.6-6.5 16.2z\" fill=\"@B\"/>"
                            +
                            "<path d=\"M25 21.5c-.8-4.6 1-9 4.4-11.6\" stroke=\"@L\" stroke-width=\"1.6\" fill=\"none\" stroke-linecap=\"round\" opacity=\".8\"/></g>"
                            +
                            "<g transform=\"rotate(90 24 24)\"><path d=\"M24 24C21.5 17 24 9.5 30.5 7.8c2.6 5.6.4 12.6-6.5 16.2z\" fill=\"@B\"/>"
                            +
                            "<path d=\"M25 21.5c-.8-4.6 1-9 4.4-11.6\" stroke=\"@L\" stroke-width=\"1.6\" fill=\"none\" stroke-linecap=\"round\" opacity=\".8\"/></g>"
                            +
                            "<g transform=\"rotate(180 24 24)\"><path d=\"M24 24C21.5 17 24 9.5 30.5 7.8c2.6 5.6.4 12.6-6.5 16.2z\" fill=\"@B\"/>"
                            +
                            "<path d=\"M25 21.5c-.8-4.6 1-9 4.4-11.6\" stroke=\"@L\" stroke-width=\"1.6\" fill=\"none\" stroke-linecap=\"round\" opacity=\".8\"/></g>"
                            +
                            "<g transform=\"rotate(270 24 24)\"><path d=\"M24 24C21.5 17 24 9.5 30.5 7.8c2.6 5.6.4 12.6-6.5 16.2z\" fill=\"@B\"/>"
                            +
                            "<path d=\"M25 21.5c-.8-4.6 1-9 4.4-11.6\" stroke=\"@L\" stroke-width=\"1.6\" fill=\"none\" stroke-linecap=\"round\" opacity=\".8\"/></g>"
                            + " <circle cx=\"24\" cy=\"24\" r=\"4.6\" fill=\"@D\"/>"
                            + "<circle cx=\"24\" cy=\"24\" r=\"1.8\" fill=\"@L\"/>"),
            kotlin.TuplesKt.to("sensor",
                    "<path d=\"M4 22.5h7M4 28.5h7\" stroke=\"#aeb8c6\" stroke-width=\"3.2\" stroke-linecap=\"round\"/>"
                            + " <rect x=\"9\" y=\"15\" width=\"24\" height=\"21\" rx=\"4.5\" fill=\"@B\"/>"
                            + " <rect x=\"11.2\" y=\"17.2\" width=\"19.6\" height=\"4.6\" rx=\"2.3\" fill=\"@L\" opacity=\".6\"/>"
                            + " <rect x=\"33\" y=\"18.5\" width=\"10\" height=\"14\" rx=\"2.2\" fill=\"@D\"/>"
                            + " <rect x=\"36.2\" y=\"21.6\" width=\"4.6\" height=\"1.8\" rx=\".9\" fill=\"@L\"/>"
                            +
                            "<rect x=\"36.2\" y=\"24.6\" width=\"4.6\" height=\"1.8\" rx=\".9\" fill=\"@L\"/><rect x=\"36.2\" y=\"27.6\" width=\"4.6\" height=\"1.8\" rx=\".9\" fill=\"@L\"/>"
                            + " <circle cx=\"21\" cy=\"28.6\" r=\"5\" fill=\"@D\"/>"
                            + " <path d=\"M21 28.6l3-3\" stroke=\"@L\" stroke-width=\"1.8\" stroke-linecap=\"round\"/>"),
            kotlin.TuplesKt.to("osciloscopio",
                    "<rect x=\"3.5\" y=\"7\" width=\"41\" height=\"29\" rx=\"4.5\" fill=\"#39414d\"/>"
                            + " <rect x=\"6.5\" y=\"10\" width=\"35\" height=\"23\" rx=\"2.2\" fill=\"#0b1206\"/>"
                            + " <path d=\"M6.5 21.5h35M24 10v23\" stroke=\"@B\" stroke-opacity=\".18\"/>"
                            + " <path d=\"M8 28h3.5v-11h3.5v11h3.5v-11h3.5v11h3.5v-11h3.5v11h8.5v-11h3.5\" stroke=\"@B\" stroke-width=\"2\" fill=\"none\" stroke-linejoin=\"round\" style=\"filter:drop-shadow(0 0 2px @B)\"/>"
                            + " <rect x=\"15\" y=\"36\" width=\"18\" height=\"3.6\" fill=\"#2b313a\"/>"
                            + " <rect x=\"10\" y=\"39.4\" width=\"28\" height=\"3.6\" rx=\"1.8\" fill=\"@D\"/>"),
            kotlin.TuplesKt.to("registros",
                    "<rect x=\"5\" y=\"6\" width=\"38\" height=\"36\" rx=\"5\" fill=\"#39414d\"/>"
                            + " <rect x=\"8\" y=\"9\" width=\"32\" height=\"30\" rx=\"3\" fill=\"#161a20\"/>"
                            + " <path d=\"M8 33l7-10 6 4.5 8-13 11 6.5V39H8z\" fill=\"@B\" opacity=\".45\"/>"
                            + " <path d=\"M8 33l7-10 6 4.5 8-13 11 6.5\" stroke=\"@L\" stroke-width=\"2.4\" fill=\"none\" stroke-linejoin=\"round\" stroke-linecap=\"round\"/>"
                            + " <circle cx=\"29\" cy=\"14.5\" r=\"2.8\" fill=\"#fff\"/>"),
            kotlin.TuplesKt.to("alerta",
                    "<circle cx=\"24\" cy=\"6\" r=\"2.6\" fill=\"@D\"/>"
                            + " <path d=\"M24 7.5c-7.4 0-11.5 5.4-11.5 12.4v7.4L8.4 33.5h31.2l-4.1-6.2v-7.4C35.5 12.9 31.4 7.5 24 7.5z\" fill=\"@B\"/>"
                            + " <path d=\"M16.4 19.5c.2-4.6 2.8-7.6 6.6-8.4\" stroke=\"@L\" stroke-width=\"2.8\" fill=\"none\" stroke-linecap=\"round\" opacity=\".9\"/>"
                            + " <path d=\"M31 14c1.6 1.6 2.4 3.8 2.6 6.2\" stroke=\"@D\" stroke-width=\"2.2\" fill=\"none\" stroke-linecap=\"round\" opacity=\".45\"/>"
                            + " <rect x=\"8\" y=\"32\" width=\"32\" height=\"4.6\" rx=\"2.3\" fill=\"@D\"/>"
                            + " <path d=\"M19.8 38.5a4.4 4.4 0 0 0 8.4 0z\" fill=\"@D\"/>"
                            + " <path d=\"M40.5 10.5c2.4 2.6 3.6 5.6 3.6 9M7.5 10.5c-2.4 2.6-3.6 5.6-3.6 9\" stroke=\"@L\" stroke-width=\"2.2\" fill=\"none\" stroke-linecap=\"round\" opacity=\".75\"/>"),
            kotlin.TuplesKt.to("respaldo",
                    "<path d=\"M15 3.5h16.5l8 8V39H15z\" fill=\"@D\"/>"
                            + " <path d=\"M9 9h17.5l8 8v28.5H9z\" fill=\"@B\"/>"
                            + " <path d=\"M26.5 9v8h8z\" fill=\"@L\"/>"
                            + " <rect x=\"11.5\" y=\"11.5\" width=\"11\" height=\"2.4\" rx=\"1.2\" fill=\"@L\" opacity=\".7\"/>"
                            +
                            " <rect x=\"13.5\" y=\"23.0\" width=\"5.6\" height=\"5.6\" rx=\"1\" fill=\"#1f6fff\"/><rect x=\"20.1\" y=\"23.0\" width=\"5.6\" height=\"5.6\" rx=\"1\" fill=\"#12b6a8\"/><rect x=\"26.7\" y=\"23.0\" width=\"5.6\" height=\"5.6\" rx=\"1\" fill=\"#ffb426\"/><rect x=\"13.5\" y=\"29.6\" width=\"5.6\" height=\"5.6\" rx=\"1\" fill=\"#12b6a8\"/><rect x=\"20.1\" y=\"29.6\" width=\"5.6\" height=\"5.6\" rx=\"1\" fill=\"#ffb426\"/><rect x=\"26.7\" y=\"29.6\" width=\"5.6\" height=\"5.6\" rx=\"1\" fill=\"#ff4d3a\"/><rect x=\"13.5\" y=\"36.2\" width=\"5.6\" height=\"5.6\" rx=\"1\" fill=\"#12b6a8\"/><rect x=\"20.1\" y=\"36.2\" width=\"5.6\" height=\"5.6\" rx=\"1\" fill=\"#ffb426\"/><rect x=\"26.7\" y=\"36.2\" width=\"5.6\" height=\"5.6\" rx=\"1\" fill=\"#ffb426\"/>"));

    /** Lineas finas (currentColor, 24x24). */
    public static final Map<String, String> linea = kotlin.collections.MapsKt.mapOf(
            kotlin.TuplesKt.to("disco",
                    "<path d=\"M5 4h11l3 3v13H5z\"/><path d=\"M8 4v5h7V4\"/><rect x=\"8\" y=\"13\" width=\"8\" height=\"5\" rx=\".6\"/>"),
            kotlin.TuplesKt.to("estrella",
                    "<path d=\"M12 3.5l2.6 5.5 6 .8-4.4 4.1 1.1 5.9L12 17l-5.3 2.8 1.1-5.9L3.4 9.8l6-.8z\"/>"),
            kotlin.TuplesKt.to("reloj", "<circle cx=\"12\" cy=\"12\" r=\"8.5\"/><path d=\"M12 7.5V12l3 2\"/>"),
            kotlin.TuplesKt.to("buscar", "<circle cx=\"10.5\" cy=\"10.5\" r=\"6.5\"/><path d=\"M15.5 15.5l5 5\"/>"),
            kotlin.TuplesKt.to("atras", "<path d=\"M15 5l-7 7 7 7\"/>"),
            kotlin.TuplesKt.to("sig", "<path d=\"M9 5l7 7-7 7\"/>"),
            kotlin.TuplesKt.to("abajo", "<path d=\"M6 9l6 6 6-6\"/>"),
            kotlin.TuplesKt.to("menu",
                    "<rect x=\"3.5\" y=\"3.5\" width=\"7\" height=\"7\" rx=\"1.2\"/>"
                            + "<rect x=\"13.5\" y=\"3.5\" width=\"7\" height=\"7\" rx=\"1.2\"/>"
                            + "<rect x=\"3.5\" y=\"13.5\" width=\"7\" height=\"7\" rx=\"1.2\"/>"
                            + "<rect x=\"13.5\" y=\"13.5\" width=\"7\" height=\"7\" rx=\"1.2\"/>"),
            kotlin.TuplesKt.to("tablero",
                    "<path d=\"M4.2 17a8.5 8.5 0 1 1 15.6 0\"/><path d=\"M12 15l3.6-4.6\"/><circle cx=\"12\" cy=\"15.6\" r=\"1.5\"/>"),
            kotlin.TuplesKt.to("registros", "<path d=\"M3 16.5l5-6 4 3.5L17 7.5l4 4.5\"/><path d=\"M3 20.5h18\"/>"),
            kotlin.TuplesKt.to("quemar",
                    "<rect x=\"6\" y=\"10\" width=\"12\" height=\"10.5\" rx=\"1.8\"/>"
                            +
                            "<path d=\"M9 20.5v2M12 20.5v2M15 20.5v2M12 2v9M8.8 8l3.2 3.2L15.2 8\"/>"),
            kotlin.TuplesKt.to("bt", "<path d=\"M7 7l10 10-5 4.5V2.5L17 7 7 17\"/>"),
            kotlin.TuplesKt.to("qr",
                    "<rect x=\"3.5\" y=\"3.5\" width=\"6.5\" height=\"6.5\" rx=\"1\"/>"
                            + "<rect x=\"14\" y=\"3.5\" width=\"6.5\" height=\"6.5\" rx=\"1\"/>"
                            +
                            "<rect x=\"3.5\" y=\"14\" width=\"6.5\" height=\"6.5\" rx=\"1\"/><path d=\"M14 14h2.8v2.8M20.5 14v2M14 20.5h2.5M19.2 19.2h1.3v1.3\"/>"),
            kotlin.TuplesKt.to("usb",
                    "<path d=\"M12 2.5v15\"/><path d=\"M9.5 5L12 2.5 14.5 5\"/><path d=\"M12 14l-4.5-3V8.5\"/>"
                            +
                            "<path d=\"M12 12l4.5-3V6.5\"/><circle cx=\"12\" cy=\"19.5\" r=\"2\"/><circle cx=\"7.5\" cy=\"7.5\" r=\"1\"/><path d=\"M15.5 5.5h2v2h-2z\"/>"),
            kotlin.TuplesKt.to("play", "<path d=\"M8 5.5v13l10.5-6.5z\"/>"),
            kotlin.TuplesKt.to("info", "<circle cx=\"12\" cy=\"12\" r=\"8.5\"/><path d=\"M12 11v5.5M12 7.8v.4\"/>"),
            kotlin.TuplesKt.to("aviso",
                    "<path d=\"M12 3.5l9.5 16.5h-19z\"/><path d=\"M12 10v4.5M12 17.2v.3\"/>"),
            kotlin.TuplesKt.to("ajustes",
                    "<circle cx=\"12\" cy=\"12\" r=\"6.5\"/><circle cx=\"12\" cy=\"12\" r=\"2.5\"/>"
                            +
                            "<path d=\"M12 2.5v3M12 18.5v3M2.5 12h3M18.5 12h3M5.3 5.3l2.1 2.1M16.6 16.6l2.1 2.1M5.3 18.7l2.1-2.1M16.6 7.4l2.1-2.1\"/>"),
            kotlin.TuplesKt.to("lapiz", "<path d=\"M4 20l1-4.5L16 4.5l3.5 3.5L8.5 19z\"/><path d=\"M14 6.5L17.5 10\"/>"),
            kotlin.TuplesKt.to("candado",
                    "<rect x=\"5.5\" y=\"10.5\" width=\"13\" height=\"10\" rx=\"2\"/><path d=\"M8.5 10.5V8a3.5 3.5 0 0 1 7 0v2.5\"/>"),
            kotlin.TuplesKt.to("ok", "<path d=\"M5 12.5l4.5 4.5L19 7.5\"/>"),
            kotlin.TuplesKt.to("mas", "<path d=\"M12 5v14M5 12h14\"/>"),
            kotlin.TuplesKt.to("menos", "<path d=\"M5 12h14\"/>"),
            kotlin.TuplesKt.to("cerrar", "<path d=\"M6 6l12 12M18 6L6 18\"/>"),
            kotlin.TuplesKt.to("basura",
                    "<path d=\"M4.5 7h15\"/><path d=\"M9.5 7V4.5h5V7\"/><path d=\"M6.5 7l1 13h9l1-13\"/><path d=\"M10.2 10.5v6M13.8 10.5v6\"/>"),
            kotlin.TuplesKt.to("arrastrar", "<path d=\"M9 6h.01M15 6h.01M9 12h.01M15 12h.01M9 18h.01M15 18h.01\" stroke-width=\"3\"/>"),
            kotlin.TuplesKt.to("girar",
                    "<rect x=\"4\" y=\"7\" width=\"16\" height=\"10\" rx=\"2\"/><path d=\"M8 3.5h8M12 3.5v0\"/><path d=\"M17 20.5H7\"/>"),
            kotlin.TuplesKt.to("rec", "<circle cx=\"12\" cy=\"12\" r=\"8.5\"/><circle cx=\"12\" cy=\"12\" r=\"4\" fill=\"currentColor\"/>"),
            kotlin.TuplesKt.to("compartir",
                    "<path d=\"M12 3v12M7.5 7.5L12 3l4.5 4.5\"/><path d=\"M5 12.5V20h14v-7.5\"/>"),
            kotlin.TuplesKt.to("marca", "<path d=\"M6 21V4h11l-2.5 4L17 12H6\"/>"),
            kotlin.TuplesKt.to("pausa", "<path d=\"M8.5 5v14M15.5 5v14\"/>"),
            kotlin.TuplesKt.to("guardar", "<path d=\"M5 4h11l3 3v13H5z\"/><path d=\"M8 4v5h7V4\"/>"),
            kotlin.TuplesKt.to("reinicio", "<path d=\"M4.5 12a7.5 7.5 0 1 0 2.2-5.3\"/><path d=\"M4.5 4.5v4h4\"/>"),
            kotlin.TuplesKt.to("salir", "<path d=\"M10 4H5v16h5\"/><path d=\"M14 8l4 4-4 4M18 12H9\"/>"),
            kotlin.TuplesKt.to("capas", "<path d=\"M12 3l9 5-9 5-9-5z\"/><path d=\"M3 13l9 5 9-5\"/>"),
            kotlin.TuplesKt.to("cubo",
                    "<path d=\"M12 2.8l8 4.6v9.2l-8 4.6-8-4.6V7.4z\"/><path d=\"M4 7.4l8 4.6 8-4.6M12 12v9.2\"/>"),
            kotlin.TuplesKt.to("rejilla",
                    "<rect x=\"3.5\" y=\"3.5\" width=\"17\" height=\"17\" rx=\"2\"/>"
                            +
                            "<path d=\"M3.5 9.2h17M3.5 14.8h17M9.2 3.5v17M14.8 3.5v17\"/>"),
            kotlin.TuplesKt.to("dispersion",
                    "<path d=\"M4 4v16h16\"/><circle cx=\"9\" cy=\"14\" r=\"1.3\"/><circle cx=\"12.5\" cy=\"10.5\" r=\"1.3\"/>"
                            + "<circle cx=\"16\" cy=\"12\" r=\"1.3\"/><circle cx=\"18\" cy=\"7\" r=\"1.3\"/>"),
            kotlin.TuplesKt.to("canales", "<path d=\"M4 7h16M4 12h16M4 17h10\"/>"),
            kotlin.TuplesKt.to("exportar",
                    "<path d=\"M12 15V3M7.5 10.5L12 15l4.5-4.5\"/><path d=\"M5 17v3.5h14V17\"/>"));
}
