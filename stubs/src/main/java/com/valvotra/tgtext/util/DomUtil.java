/*
 * Stand-in for the maker's utilities: reading child elements of a DOM element.
 */
package com.valvotra.tgtext.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DomUtil {

    /** The first child element of that name, or null. */
    public static Element getChildElement(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The text of the first child element of that name, or null. */
    public static String getChildText(Element parent, String name) {
        Element child = getChildElement(parent, name);
        return child == null ? null : child.getTextContent();
    }
}
