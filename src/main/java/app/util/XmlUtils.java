/*
 * Parses an XML string into a DOM Document, switching off external general and parameter entities
 * where the parser allows. It also reads text and attributes from nodes. parseXml returns null
 * instead of throwing on any failure, so callers must check the result before use.
 */
package app.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtils {

    public static Document parseXml(String xmlString) {
        Document doc = null;
        DocumentBuilder builder = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep external entities out of parsed documents.
            disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
            builder = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlString));
            doc = builder.parse(is);
        } catch (Exception e) {
            // Unparsable input yields null.
        }
        return doc;
    }

    /**
     * Failures from setFeature are swallowed, so parsing continues with the parser's default for
     * that feature.
     */
    private static void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (Exception e) {
            // Not every parser supports this feature.
        }
    }

    /**
     * Returns the first child whose trimmed character data is non-blank. If all are blank it
     * returns the last trimmed value, and null when there are no children. Each child must be a
     * CharacterData node such as text or CDATA, or the cast throws ClassCastException.
     */
    public static String getText(Node node) {
        String text = null;
        NodeList children = node.getChildNodes();
        for (int index = 0; index < children.getLength(); index++) {
            text = ((CharacterData) children.item(index)).getData().trim();
            if (text.length() != 0)
                return text;
        }
        return text;
    }

    /**
     * Returns "" when node is null or has no attribute named key, so an absent attribute looks the
     * same as an empty one.
     */
    public static String getAttribute(Node node, String key) {
        String result = "";
        if (node != null) {
            Node attr = node.getAttributes().getNamedItem(key);
            if (attr != null) {
                result = attr.getNodeValue();
            }
        }
        return result;
    }
}
