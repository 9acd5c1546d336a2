/*
 * Immutable title plus a list of ElementoMenu entries; equality and hash cover both, and the list
 * is kept by the reference given.
 */
package com.quadenix.stuner.ini;

import java.util.List;

public final class Menu {
    public final String titulo;
    public final List<ElementoMenu> elementos;

    public Menu(String titulo, List<ElementoMenu> elementos) {
        this.titulo = titulo;
        this.elementos = elementos;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Menu)) {
            return false;
        }
        Menu menu = (Menu) obj;
        // List equality is order-sensitive, so the same entries in another order make a different
        // Menu.
        return this.titulo.equals(menu.titulo) && this.elementos.equals(menu.elementos);
    }

    public final int hashCode() {
        return this.elementos.hashCode() + (this.titulo.hashCode() * 31);
    }

    public final String toString() {
        return "Menu(titulo=" + this.titulo + ", elementos=" + this.elementos + ")";
    }
}
