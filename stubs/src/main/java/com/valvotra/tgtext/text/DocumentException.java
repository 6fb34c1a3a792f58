/*
 * Stand-in for the maker's PDF library: the checked exception of the PDF calls.
 */
package com.valvotra.tgtext.text;

public class DocumentException extends Exception {

    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(Exception cause) {
        super(cause);
    }
}
