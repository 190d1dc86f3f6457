package com.altedor.software.tool.properties;

import java.io.InputStream;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Settings kept in an XML file. The name "Root.a.b" is the text of element a/b under the root
 * element Root, e.g. "JGlobals.systype" reads &lt;JGlobals&gt;&lt;systype&gt;GWY&lt;/systype&gt;.
 * Values are read from the live document, so a change made through getDocument() is seen at once.
 */
public class XMLProperties {
	private Document document;

	public XMLProperties(InputStream in) {
		try {
			document = new SAXReader().read(in);
		} catch (DocumentException e) {
			// A bad file fails at construction, so every instance has a document.
			throw new IllegalArgumentException("settings file is not valid XML: " + e.getMessage(), e);
		}
	}

	public Document getDocument() {
		return document;
	}

	/** The trimmed text of the named element, or null when there is no such element. */
	public String getProperty(String name) {
		if (name == null)
			return null;
		// "JGlobals.systype" splits into ["JGlobals", "systype"]. A name that is the root alone
		// returns the root's own text.
		String[] parts = name.split("\\.");
		Element element = document.getRootElement();
		// A first part that is not the root element's name gives null.
		if (!parts[0].equals(element.getName()))
			return null;
		// A missing level makes element null, and the walk ends with null.
		for (int i = 1; i < parts.length && element != null; i++) {
			Element child = null;
			// the last element of that name, so that one added later wins
			for (Iterator it = element.elementIterator(parts[i]); it.hasNext();)
				child = (Element) it.next();
			element = child;
		}
		// An element that exists but has no text gives an empty string, not null.
		return element == null ? null : element.getTextTrim();
	}
}
