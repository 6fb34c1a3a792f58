/*
 * Stand-in for the maker's PDF library: finds a keyword in the text of a page (fed by s) and gives where it is.
 */
package com.valvotra.tgtext.text.pdf.parser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class l implements w {

    private final List<ab> glyphs = new ArrayList<>();

    @Override
    public void a() {
    }

    @Override
    public void a(ab info) {
        glyphs.add(info);
    }

    @Override
    public void b() {
    }

    @Override
    public void a(h info) {
    }

    /** The keyword's places on the page: "page,x,y" (the centre of its box) joined by "|", "" when none. */
    public String a(int page, String keyword) {
        return a(page, keyword, null);
    }

    /** As {@link #a(int, String)}; with right TRUE, x is the right edge of the keyword's box. */
    public String a(int page, String keyword, Boolean right) {
        if (keyword == null || keyword.isEmpty()) {
            return "";
        }
        // the page's text in content order, and for each of its chars the glyph it came from
        StringBuilder text = new StringBuilder();
        List<Integer> glyphOf = new ArrayList<>();
        for (int i = 0; i < glyphs.size(); i++) {
            text.append(glyphs.get(i).text);
            while (glyphOf.size() < text.length()) {
                glyphOf.add(i);
            }
        }
        StringBuilder result = new StringBuilder();
        for (int at = text.indexOf(keyword); at >= 0; at = text.indexOf(keyword, at + keyword.length())) {
            float llx = Float.MAX_VALUE;
            float lly = Float.MAX_VALUE;
            float urx = -Float.MAX_VALUE;
            float ury = -Float.MAX_VALUE;
            for (int g = glyphOf.get(at); g <= glyphOf.get(at + keyword.length() - 1); g++) {
                ab glyph = glyphs.get(g);
                llx = Math.min(llx, glyph.llx);
                lly = Math.min(lly, glyph.lly);
                urx = Math.max(urx, glyph.urx);
                ury = Math.max(ury, glyph.ury);
            }
            float x = Boolean.TRUE.equals(right) ? urx : (llx + urx) / 2;
            float y = (lly + ury) / 2;
            if (result.length() > 0) {
                result.append('|');
            }
            result.append(page).append(',').append(number(x)).append(',').append(number(y));
        }
        return result.toString();
    }

    private static String number(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
