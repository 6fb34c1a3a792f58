/*
 * Stand-in for the maker's utilities: XML parsing and child elements.
 */
package com.valvotra.tgtext.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class e {

    /** Parses an XML text. */
    public static Document a(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** The text of the first child element of that name, or null. */
    public static String b(Element parent, String name) {
        return DomUtil.getChildText(parent, name);
    }

    /** The first child element of that name, or null. */
    public static Element a(Element parent, String name) {
        return DomUtil.getChildElement(parent, name);
    }
}
