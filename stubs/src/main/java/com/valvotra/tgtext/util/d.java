/*
 * Stand-in for the maker's utilities: strings and lists.
 */
package com.valvotra.tgtext.util;

import java.util.ArrayList;
import java.util.List;

public class d {

    /** A function from F to T. */
    public interface a<F, T> {
        T a(F from);
    }

    /** Whether the string is null or blank. */
    public static boolean a(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The trimmed, non-empty parts of the string. */
    public static List<String> a(String s, String separator) {
        List<String> parts = new ArrayList<String>();
        if (s != null) {
            for (String part : s.split(java.util.regex.Pattern.quote(separator))) {
                if (!a(part)) {
                    parts.add(part.trim());
                }
            }
        }
        return parts;
    }

    /** Maps each element. */
    public static <F, T> List<T> a(List<F> list, a<F, T> function) {
        List<T> result = new ArrayList<T>();
        for (F item : list) {
            result.add(function.a(item));
        }
        return result;
    }
}
