/*
 * Stand-in for the maker's PDF library: a signature container under its readable name.
 */
package com.valvotra.tgtext.text.pdf.security;

public interface ExternalSignatureContainer extends p {
}
