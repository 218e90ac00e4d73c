/*
 * Builds an element tree from XML text, or by hand, and writes it back out as XML text. parse
 * hands the text to the platform DOM parser, and read copies the root's tag name, attributes, text
 * and child elements, recursing into each child, into this object. The getters then read that
 * tree, and toString serialises it with attribute values and text escaped. Attributes keep their
 * insertion order, so the output lists them in the order they were read or set.
 */
package com.solvalio.android.util;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A small XML element tree, as XFDF is read and written with.
 */
public class XmlElement {

    private String name;
    private String text;
    /**
     * Setting an existing key replaces its value but keeps its original position in the output.
     */
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final Vector<XmlElement> children = new Vector<>();

    public XmlElement() {
    }

    public XmlElement(String name) {
        this.name = name;
    }

    /**
     * Reads this element, its attributes, text and children from XML text.
     */
    public void parse(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        // Only the root element is copied; anything outside it in the text is not kept.
        read(root);
    }

    private void read(Element el) {
        name = el.getTagName();
        NamedNodeMap attrs = el.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
            attributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        // Stays null until a text or CDATA node appears, so an element with no text keeps text
        // null.
        StringBuilder sb = null;
        NodeList nodes = el.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                XmlElement child = new XmlElement();
                child.read((Element) node);
                children.add(child);
            } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                // Text pieces are joined across child elements, so the mixed content "a<b/>c"
                // gives text "ac"; comments and other node kinds are skipped.
                if (sb == null)
                    sb = new StringBuilder();
                sb.append(node.getNodeValue());
            }
        }
        // Whitespace-only text, such as indentation between children, is dropped; otherwise the
        // text is kept untrimmed.
        if (sb != null && sb.toString().trim().length() > 0)
            text = sb.toString();
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAttribute(String key) {
        return attributes.get(key);
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    /**
     * Surrounding spaces are trimmed; an absent key throws NullPointerException and a non-integer
     * value throws NumberFormatException.
     */
    public int getIntAttribute(String key) {
        return Integer.parseInt(attributes.get(key).trim());
    }

    public double getNumberAttribute(String key) {
        return Double.parseDouble(attributes.get(key).trim());
    }

    /**
     * True for trueValue, false for falseValue, and def when the attribute is absent or neither.
     */
    public boolean getBooleanAttribute(String key, String trueValue, String falseValue, boolean def) {
        String value = attributes.get(key);
        if (trueValue.equals(value))
            return true;
        if (falseValue.equals(value))
            return false;
        return def;
    }

    /**
     * Searches only direct children and returns the first match, or null.
     */
    public XmlElement getChild(String childName) {
        for (XmlElement child : children)
            if (child.name.equals(childName))
                return child;
        return null;
    }

    /**
     * Returns the live list, so adding to or removing from it changes this element.
     */
    public Vector getChildren() {
        return children;
    }

    public void addChild(XmlElement child) {
        children.add(child);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> attr : attributes.entrySet())
            sb.append(' ').append(attr.getKey()).append("=\"").append(escape(attr.getValue())).append('"');
        // An element with neither text nor children is written self-closing, e.g. <a x="1"/>.
        if (text == null && children.isEmpty())
            return sb.append("/>").toString();
        sb.append('>');
        // Text is always written before the children, so "a<b/>c" read by parse is written back as
        // "ac<b/>".
        if (text != null)
            sb.append(escape(text));
        for (XmlElement child : children)
            sb.append(child);
        return sb.append("</").append(name).append('>').toString();
    }

    private static String escape(String s) {
        // The & is replaced first so the entities added by the later replacements are not escaped
        // again: "<&" becomes "&lt;&amp;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
