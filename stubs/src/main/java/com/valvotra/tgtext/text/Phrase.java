/*
 * Stand-in for the maker's PDF library: text in a font.
 */
package com.valvotra.tgtext.text;

public class Phrase {

    public final com.lowagie.text.Phrase core;

    public Phrase(String text, Font font) {
        core = new com.lowagie.text.Phrase(text, font.core);
    }
}
