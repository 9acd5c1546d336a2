package com.quadenix.stuner.app.tema;

import androidx.compose.ui.text.font.FontListFontFamily;

/** Familias de letra del tema. */
public final class Letras {
    public final FontListFontFamily disp;
    public final FontListFontFamily it;
    public final FontListFontFamily cuerpo;
    public final FontListFontFamily mono;

    /**
     * This is a plain holder with no equals or hashCode, so two instances compare by identity.
     */
    public Letras(FontListFontFamily disp, FontListFontFamily it, FontListFontFamily cuerpo, FontListFontFamily mono) {
        this.disp = disp;
        this.it = it;
        this.cuerpo = cuerpo;
        this.mono = mono;
    }
}
