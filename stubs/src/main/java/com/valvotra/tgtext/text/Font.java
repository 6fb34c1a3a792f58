/*
 * Stand-in for the maker's PDF library: a font, an OpenPDF font under the maker's member names.
 */
package com.valvotra.tgtext.text;

import com.valvotra.tgtext.text.pdf.BaseFont;

public class Font {

    public enum FontFamily {
        TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN);

        private final int family;

        FontFamily(int family) {
            this.family = family;
        }
    }

    public final com.lowagie.text.Font core;

    public Font(BaseFont font, float size, int style, e color) {
        core = new com.lowagie.text.Font(font.core, size, style, color == null ? null : color.awt());
    }

    public Font(FontFamily family, float size) {
        core = new com.lowagie.text.Font(family.family, size);
    }
}
