/*
 * Wraps a DOM Document; the field is transient, so deserialized copies hold null.
 */
package app.vast.model;

import java.io.Serializable;

import org.w3c.dom.Document;

public class XmlHolder implements Serializable {

	public transient Document document;
	 
    public XmlHolder(Document document) {
        this.document = document;
    }
}
