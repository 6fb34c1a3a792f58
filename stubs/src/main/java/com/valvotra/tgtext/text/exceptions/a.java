/*
 * Stand-in for the maker's PDF library: a PDF opened with a wrong password.
 */
package com.valvotra.tgtext.text.exceptions;

public class a extends java.io.IOException {

    public a(String message) {
        super(message);
    }
}
